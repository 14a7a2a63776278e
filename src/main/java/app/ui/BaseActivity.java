/*
 * Base for the app's screens: it sets the theme's bar colours on create, sits in
 * SyncManager.listeners only while resumed, and reacts in accept to the set of changed keys it
 * receives there. A theme or app change recreates the screen, a valid mandatory update opens the
 * update screen, and an account change runs the parental block check. Because the listener is
 * dropped in onPause, onResume compares the stored theme snapshot with the current one to catch
 * changes made while paused. createTitleView and openSupport build a shared header view and the
 * support action from AppConfig values.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.LayoutUtils;
import kotlin.Lazy;
import kotlin.LazyKt;
import app.parental.ParentalUtils;

import com.dalvolix.app.AtualizacaoActivity;
import com.dalvolix.app.PlayerActivity;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements SetCallback {
    /**
     * Computed once, on the first isTv call, from a DeferredTask built with this activity; later
     * calls reuse the cached Boolean.
     */
    public final Lazy tvCheck;
    /**
     * JSON text of the theme this screen was built with; empty until onCreate, then compared in
     * onResume to decide whether to recreate.
     */
    public String currentTheme;

    public BaseActivity() {
        DeferredTask task = new DeferredTask(1, this);
        this.tvCheck = LazyKt.lazy(task);
        this.currentTheme = "";
    }

    /**
     * Each key group is checked on its own, so one call can recreate the screen, open the update
     * screen and run the account check together.
     */
    @Override
    public void accept(Set changed) {
        if(changed.contains("tema") || changed.contains("app")) {
            // The snapshot is updated before recreate so it matches the theme being applied.
            this.currentTheme = ThemeManager.lastThemeJson;
            this.recreate();
        }

        if(changed.contains("atualizacao")) {
            // An update counts only when its codigo is above 1 and its url is non-empty; a missing
            // object, a codigo of 1 or an empty url all leave update null.
            JSONObject update = AppConfig.config.optJSONObject("atualizacao");
            if(update != null && update.optInt("codigo") > 1) {
                String url = update.optString("url");
                Intrinsics.checkNotNullExpressionValue(url, "optString(...)");
                if(url.length() <= 0) {
                    update = null;
                }
            } else {
                update = null;
            }

            // Only a mandatory update forces the update screen open, and never while this screen
            // is the update screen itself or the player.
            if(update != null && update.optBoolean("obrigatoria") && !(this instanceof AtualizacaoActivity) && !(this instanceof PlayerActivity)) {
                Context context = (Context)this;
                this.startActivity(new Intent(context, AtualizacaoActivity.class));
            }
        }

        if(changed.contains("conta")) {
            Context context = (Context)this;
            // Runs on every sync that reports the conta key, with this activity passed as the
            // context.
            ParentalUtils.checkAccountBlocked(this);
        }

    }

    /**
     * Unwraps the lazy Boolean; the first call runs the deferred check, later calls return the
     * cached result.
     */
    public final boolean isTv() {
        return ((Boolean)this.tvCheck.getValue()).booleanValue();
    }

    /**
     * Returns a bare TextView when no logo URL is set, otherwise a FrameLayout holding the title
     * and a logo handed to ImageCache.load. Text size is padding × 0.62 sp with a floor of 16:
     * padding 20 gives 12.4, raised to 16; padding 40 gives 24.8.
     */
    public final View createTitleView(int padding, int logoSize) {
        String logoUrl = AppConfig.getAppValue("logo");
        String appName = AppConfig.INSTANCE.getAppName();
        float scaled = padding * 0.62F;
        float textSize = scaled;
        if(scaled < 16.0F) {
            textSize = 16.0F;
        }

        int textColor = ThemeManager.colorText;
        Context context = this;
        TextView title = new TextView(context);
        title.setText(appName);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        title.setTextColor(textColor);
        title.setTypeface(ThemeManager.titleTypeface);
        title.setIncludeFontPadding(false);
        // One line, ellipsized at the end, so a long app name is cut rather than wrapping the
        // header.
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        // INVISIBLE keeps the title's space in the frame, so the layout does not jump when it
        // is shown.
        title.setLineSpacing(0.0F, 1.12F);
        // An empty logo value means no logo, so the plain title is the whole view.
        if(logoUrl.length() == 0) {
            return title;
        } else {
            FrameLayout frame = new FrameLayout(context);
            // Title and logo are both centred vertically in the frame.
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            frame.addView(title, textParams);
            ImageView logo = new ImageView(context);
            logo.setScaleType(ImageView.ScaleType.FIT_START);
            logo.setAdjustViewBounds(true);
            // Width is capped at logoSize dp; with adjustViewBounds the drawn height follows the
            // image's aspect ratio within that cap.
            logo.setMaxWidth(LayoutUtils.dp(logo, logoSize));
            // The logo gets a fixed height of padding dp while its width wraps the image.
            FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutUtils.dp(frame, padding), Gravity.CENTER_VERTICAL);
            frame.addView(logo, logoParams);
            // the text stays hidden until the logo load reports back
            title.setVisibility(View.INVISIBLE);
            // The load is started only after both views are in the frame, with a pixel size bound
            // equal to the width cap.
            ImageCache.load(LayoutUtils.dp(frame, logoSize), logo, new VisibilityToggle(title, 0), logoUrl, true);
            return frame;
        }
    }

    /**
     * Builds a WhatsApp link from the suporte_texto app value; an empty link yields a long toast
     * and nothing is opened.
     */
    public final void openSupport() {
        String link = AppConfig.buildWhatsAppLink(AppConfig.getAppValue("suporte_texto"));
        if(link.length() == 0) {
            Toast.makeText(this, "O suporte ainda não colocou o WhatsApp no app.", Toast.LENGTH_LONG).show();
        } else {
            ViewFactory.defaultInstance.openUrl(this, link);
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This snapshot is what onResume later compares against.
        this.currentTheme = ThemeManager.lastThemeJson;
        // Both system bars take the theme background colour.
        this.getWindow().setStatusBarColor(ThemeManager.colorBackground);
        this.getWindow().setNavigationBarColor(ThemeManager.colorBackground);
    }

    @Override
    public void onPause() {
        // Removed before super.onPause so a paused screen gets no sync callbacks; theme changes
        // missed meanwhile are caught in onResume.
        SyncManager.listeners.remove(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on each resume; the comparison below then recreates the screen if the
        // theme changed while it was not listening.
        SyncManager.listeners.add(this);
        if(!Intrinsics.areEqual(this.currentTheme, ThemeManager.lastThemeJson)) {
            this.currentTheme = ThemeManager.lastThemeJson;
            this.recreate();
        }

        // The fullscreen flags are reapplied on every resume, and only on TV; other devices keep
        // the normal system bars.
        if(this.isTv()) {
            View decorView = this.getWindow().getDecorView();
            // Immersive-sticky, fullscreen and hide-navigation with the matching layout flags.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

    }
}
