/*
 * Builds the screen shown for a blocked account, but only once the app is configured; otherwise it
 * sends the user to LoginActivity. The screen is a card with a greeting, a reason line and an
 * action area, plus support and sign-out buttons. The reason comes from the "conta" object in
 * AppConfig.config. If that object is missing or its "ok" flag is true, ParentalUtils.blockMessage
 * is used; otherwise its "motivo" text is used, with a generic fallback. Access checks run through
 * checkTask, which is posted 4 s after each resume, removed on pause and on unlock, and posted
 * sooner when an account change leaves the reason empty. The area field is shared by addMessage,
 * showLoading, showWaiting and showUnlocked, so none of them may run before onCreate assigns it.
 */
package com.dalvolix.app;

import app.tasks.TaskRunner;

import app.tasks.SlideTimerTask;

import app.ui.HttpHelper;
import app.ui.AppConfig;
import app.ui.ThemeManager;
import app.ui.CatalogRepository;
import app.ui.BaseActivity;
import app.ui.ButtonKind;
import app.ui.IconDrawable;
import app.ui.ViewFactory;
import app.ui.BlockerAction;
import app.ui.BlockerClickHandler;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.parental.ParentalUtils;

import java.util.Set;

import org.json.JSONObject;

import app.util.LayoutUtils;

import kotlin.jvm.internal.Intrinsics;

public final class BloqueioActivity extends BaseActivity {

    public static final int NONE = 0;
    public boolean running = true;
    public int counter;
    public boolean messageShown;
    /**
     * Guard for showLoading, which sets it before building anything, so a later call made while it
     * is true returns at once without clearing the area again.
     */
    public boolean loading;
    /**
     * Guard for showUnlocked, set on its first call so the success view and its background action
     * are not produced twice.
     */
    public boolean unlocked;

    public long lastTime;
    /**
     * Vertical action area inside the card, assigned in onCreate; every method that reads it
     * throws UninitializedPropertyAccessException if called before then.
     */
    public LinearLayout area;
    /**
     * Reason line under the greeting, kept so showUnlocked can replace its text with the thank-you
     * message.
     */
    public TextView motivoTxt;
    /**
     * A single instance is reused for every post; accept and onResume pass this same object to
     * removeCallback before postDelayed, so a pending post is withdrawn before a new one is
     * queued.
     */
    public final SlideTimerTask checkTask = new SlideTimerTask(4, this);

    @Override
    public final void accept(Set changed) {
        // Base handling of the changed keys runs first; this class then reacts only to an account
        // change.
        super.accept(changed);
        if (changed.contains("conta")) {
            String motivo;
            // Same reason chain as onCreate. With a configured app and conta
            // {"ok":false,"motivo":""}, motivo becomes "Seu acesso está bloqueado."; with conta
            // absent or "ok" true, it is ParentalUtils.blockMessage, which may be empty.
            if (!ViewFactory.defaultInstance.isConfigured()) {
                motivo = "";
            } else {
                AppConfig cfg = AppConfig.INSTANCE;
                JSONObject conta = AppConfig.config.optJSONObject("conta");
                if (conta == null || conta.optBoolean("ok", true)) {
                    motivo = ParentalUtils.blockMessage;
                } else {
                    motivo = conta.optString("motivo");
                    if (motivo.length() == 0) {
                        motivo = "Seu acesso está bloqueado.";
                    }
                }
            }
            // An empty reason arises when the app is unconfigured, or when conta is fine and
            // blockMessage is empty. In that case the next check is pulled forward to 200 ms
            // instead of waiting out the 4 s delay set in onResume.
            if (motivo.length() <= 0) {
                final HttpHelper helper = HttpHelper.INSTANCE;
                HttpHelper.removeCallback(checkTask);
                HttpHelper.postDelayed(200L, checkTask);
            }
        }
    }

    /**
     * Appends an info row (icon plus muted text on a rounded tint at 6% alpha of the text color)
     * below whatever the area already holds; unlike showLoading and showUnlocked it never clears
     * the area.
     */
    public final void addMessage(String text) {
        LinearLayout linha = new LinearLayout(this);
        // Orientation 0 is horizontal and gravity 16 is center-vertical, so the icon lines up with
        // the middle of the wrapped text.
        linha.setOrientation(0);
        linha.setGravity(16);
        ViewFactory helper = ViewFactory.helperInstance;
        linha.setBackground(ViewFactory.createRoundedDrawable(
                LayoutUtils.dp(linha, 12), ThemeManager.withAlpha(0.06F, ThemeManager.colorText), 0, 0));
        linha.setPadding(LayoutUtils.dp(linha, 14), LayoutUtils.dp(linha, 12),
                LayoutUtils.dp(linha, 14), LayoutUtils.dp(linha, 12));

        ImageView icone = new ImageView(this);
        icone.setImageDrawable(new IconDrawable(ButtonKind.INFO, ThemeManager.colorPrimary));
        LinearLayout.LayoutParams iconLp = LayoutUtils.linearParams(LayoutUtils.dp(this, 22), LayoutUtils.dp(this, 22));
        LayoutUtils.setMargins(iconLp, 0, 0, LayoutUtils.dp(this, 12), 0);
        linha.addView(icone, iconLp);

        TextView msg = ViewFactory.createStyledText(this, text, 14.5F, ThemeManager.colorTextMuted, false, 0, 48);
        // Width 0 with weight 1 gives the text all the width left after the 22 dp icon and its 12
        // dp margin, so long messages wrap instead of pushing the icon off.
        linha.addView(msg, new LinearLayout.LayoutParams(0, -2, 1.0F));

        ViewGroup areaRef = this.area;
        if (areaRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("area");
            throw null;
        }
        // -1 is match-parent width and -2 wrap-content height; the 16 dp top margin separates
        // stacked rows.
        LinearLayout.LayoutParams param = LayoutUtils.linearParams(-1, -2);
        LayoutUtils.setMargins(param, 0, LayoutUtils.dp(this, 16), 0, 0);
        areaRef.addView(linha, param);
    }

    /**
     * Replaces the area's contents with a spinner and "Preparando o pagamento…", then hands
     * BlockerAction(this, 0) to HttpHelper.runInBackground; the background action is started only
     * after the row is in the area.
     */
    public final void showLoading() {
        if (loading) return;
        loading = true;
        ViewGroup area = this.area;
        if (area == null) {
            Intrinsics.throwUninitializedPropertyAccessException("area");
            throw null;
        }
        // Wipes any earlier rows so the loading row is the only content.
        area.removeAllViews();

        LinearLayout view = new LinearLayout(this);
        view.setOrientation(0);
        view.setGravity(16);

        ProgressBar progress = new ProgressBar(this);
        progress.setIndeterminate(true);
        Drawable d = progress.getIndeterminateDrawable();
        // getIndeterminateDrawable can return null, so the tint is applied only when a drawable
        // exists.
        if (d != null) d.setTint(ThemeManager.colorPrimary);
        LinearLayout.LayoutParams pLp = LayoutUtils.linearParams(LayoutUtils.dp(this, 26), LayoutUtils.dp(this, 26));
        LayoutUtils.setMargins(pLp, 0, 0, LayoutUtils.dp(this, 12), 0);
        view.addView(progress, pLp);

        TextView text = ViewFactory.createStyledText(this, "Preparando o pagamento…", 15.0F, ThemeManager.colorTextMuted, false, 0, 48);
        view.addView(text, new LinearLayout.LayoutParams(0, -2, 1.0F));

        ViewGroup area2 = this.area;
        if (area2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("area");
            throw null;
        }
        LinearLayout.LayoutParams p2 = LayoutUtils.linearParams(-1, -2);
        // The 6 dp top and bottom margins keep the spinner row off the reason line above and the
        // card edge below.
        LayoutUtils.setMargins(p2, 0, LayoutUtils.dp(this, 6), 0, LayoutUtils.dp(this, 6));
        area2.addView(view, p2);

        HttpHelper helper = HttpHelper.INSTANCE;
        HttpHelper.runInBackground(new BlockerAction(this, 0));
    }

    /**
     * Appends a spinner row with the given text, styled like addMessage's rows; repeated calls add
     * one row each, since nothing is removed first.
     */
    public final void showWaiting(String text) {
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(0);
        view.setGravity(16);
        ViewFactory helper = ViewFactory.helperInstance;
        view.setBackground(ViewFactory.createRoundedDrawable(
                LayoutUtils.dp(view, 12), ThemeManager.withAlpha(0.06F, ThemeManager.colorText), 0, 0));
        view.setPadding(LayoutUtils.dp(view, 14), LayoutUtils.dp(view, 12),
                LayoutUtils.dp(view, 14), LayoutUtils.dp(view, 12));
        // The "espera" tag lets this row be found later with findViewWithTag on the area.
        view.setTag("espera");

        ProgressBar progress = new ProgressBar(this);
        progress.setIndeterminate(true);
        Drawable d = progress.getIndeterminateDrawable();
        if (d != null) d.setTint(ThemeManager.colorPrimary);
        LinearLayout.LayoutParams pLp = LayoutUtils.linearParams(LayoutUtils.dp(this, 22), LayoutUtils.dp(this, 22));
        LayoutUtils.setMargins(pLp, 0, 0, LayoutUtils.dp(this, 12), 0);
        view.addView(progress, pLp);

        TextView msg = ViewFactory.createStyledText(this, text, 14.5F, ThemeManager.colorTextMuted, false, 0, 48);
        view.addView(msg, new LinearLayout.LayoutParams(0, -2, 1.0F));

        ViewGroup area = this.area;
        if (area == null) {
            Intrinsics.throwUninitializedPropertyAccessException("area");
            throw null;
        }
        LinearLayout.LayoutParams p2 = LayoutUtils.linearParams(-1, -2);
        LayoutUtils.setMargins(p2, 0, LayoutUtils.dp(this, 16), 0, 0);
        area.addView(view, p2);
    }

    /**
     * Does nothing unless isTv() is true. Each call posts a new TaskRunner after 80 ms
     * without removing earlier ones, so rapid calls queue several runs.
     */
    public final void recheckAccess() {
        if (!isTv()) return;
        HttpHelper helper = HttpHelper.INSTANCE;
        TaskRunner recheck = new TaskRunner(9, this);
        HttpHelper.postDelayed(80L, recheck);
    }

    /**
     * One-shot success view. It cancels checkTask, swaps the area for a check icon and "Acesso
     * liberado!", rewrites the reason line, and then runs BlockerAction(this, 4) in the
     * background.
     */
    public final void showUnlocked() {
        if (unlocked) return;
        unlocked = true;
        HttpHelper helper = HttpHelper.INSTANCE;
        // Cancelling before the UI change means no pending check can run against the success view.
        HttpHelper.removeCallback(checkTask);

        ViewGroup area = this.area;
        if (area == null) {
            Intrinsics.throwUninitializedPropertyAccessException("area");
            throw null;
        }
        area.removeAllViews();

        TextView motivo = this.motivoTxt;
        if (motivo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("motivoTxt");
            throw null;
        }
        motivo.setText("Obrigado! Abrindo o conteúdo…");

        LinearLayout view = new LinearLayout(this);
        view.setOrientation(0);
        view.setGravity(16);

        ImageView icon = new ImageView(this);
        icon.setImageDrawable(new IconDrawable(ButtonKind.CHECK, ThemeManager.colorOk));
        LinearLayout.LayoutParams iconLp = LayoutUtils.linearParams(LayoutUtils.dp(this, 30), LayoutUtils.dp(this, 30));
        LayoutUtils.setMargins(iconLp, 0, 0, LayoutUtils.dp(this, 12), 0);
        view.addView(icon, iconLp);

        TextView title = ViewFactory.createStyledText(this, "Acesso liberado!", 20.0F, ThemeManager.colorText, true, 0, 32);
        view.addView(title);

        ViewGroup area2 = this.area;
        if (area2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("area");
            throw null;
        }
        area2.addView(view, LayoutUtils.linearParams(-1, -2));

        HttpHelper.runInBackground(new BlockerAction(this, 4));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // For an unconfigured app, LoginActivity is started and this activity finishes; the return
        // skips the whole layout, so area stays unset on that path.
        super.onCreate(savedInstanceState);

        ViewFactory viewFactory = ViewFactory.defaultInstance;
        if (!viewFactory.isConfigured()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        String dns = ViewFactory.getPrefString("dns");
        String user = ViewFactory.getPrefString("usuario");
        String pass = ViewFactory.getPrefString("senha");
        // The stored server, user and password are handed to CatalogRepository before showLoading
        // starts any background work.
        CatalogRepository.setCredentials(dns, user, pass);

        final ViewFactory helper = ViewFactory.helperInstance;
        final boolean tv = ViewFactory.isTvDevice(this);

        AppConfig appConfig = AppConfig.INSTANCE;
        JSONObject contaObj = AppConfig.config.optJSONObject("conta");
        // A missing conta or "nome" yields an empty name, which selects the plain "Acesso
        // bloqueado" title below.
        String nome = contaObj != null ? contaObj.optString("nome") : null;
        if (nome == null) nome = "";

        LinearLayout raiz = new LinearLayout(this);
        raiz.setOrientation(1);
        raiz.setGravity(1);
        // TV devices get wider side padding (40 dp against 20 dp); top and bottom stay at 30 dp.
        int padHoriz = tv ? 40 : 20;
        raiz.setPadding(LayoutUtils.dp(raiz, padHoriz), LayoutUtils.dp(raiz, 30), LayoutUtils.dp(raiz, padHoriz), LayoutUtils.dp(raiz, 30));

        View titleView = createTitleView(40, 220);
        LinearLayout.LayoutParams titleLp = LayoutUtils.linearParams(-2, -2);
        LayoutUtils.setMargins(titleLp, 0, 0, 0, LayoutUtils.dp(this, 22));
        raiz.addView(titleView, titleLp);

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(1);
        int alphaSurface = ThemeManager.withAlpha(0.95F, ThemeManager.colorSurface);
        card.setBackground(ViewFactory.createRoundedDrawable(
                LayoutUtils.dp(card, ThemeManager.cornerRadius + 6), alphaSurface, ThemeManager.colorBorder, LayoutUtils.dp(card, 1)));
        int cardPad = tv ? 30 : 20;
        card.setPadding(LayoutUtils.dp(card, cardPad), LayoutUtils.dp(card, 26), LayoutUtils.dp(card, cardPad), LayoutUtils.dp(card, 24));

        LinearLayout topo = new LinearLayout(this);
        topo.setOrientation(0);
        topo.setGravity(16);

        ImageView lockIcon = new ImageView(this);
        lockIcon.setImageDrawable(new IconDrawable(ButtonKind.CADEADO, ThemeManager.colorPrimary));
        lockIcon.setPadding(LayoutUtils.dp(lockIcon, 11), LayoutUtils.dp(lockIcon, 11),
                LayoutUtils.dp(lockIcon, 11), LayoutUtils.dp(lockIcon, 11));
        int alphaPrimary = ThemeManager.withAlpha(0.14F, ThemeManager.colorPrimary);
        lockIcon.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(lockIcon, 14), alphaPrimary, 0, 0));
        LinearLayout.LayoutParams lockLp = LayoutUtils.linearParams(LayoutUtils.dp(this, 50), LayoutUtils.dp(this, 50));
        LayoutUtils.setMargins(lockLp, 0, 0, LayoutUtils.dp(this, 14), 0);
        topo.addView(lockIcon, lockLp);

        LinearLayout textCol = new LinearLayout(this);
        textCol.setOrientation(1);
        // A non-empty name N gives the title "Olá, N"; an empty name gives "Acesso bloqueado".
        String saudacao = nome.length() > 0 ? "Olá, " + nome : "Acesso bloqueado";
        TextView titulo = ViewFactory.createStyledText(this, saudacao, 24.0F, ThemeManager.colorText, true, 0, 32);
        textCol.addView(titulo);

        String motivo;
        if (!viewFactory.isConfigured()) {
            motivo = "";
        } else {
            JSONObject conta = AppConfig.config.optJSONObject("conta");
            if (conta == null || conta.optBoolean("ok", true)) {
                motivo = ParentalUtils.blockMessage;
            } else {
                motivo = conta.optString("motivo");
                if (motivo.length() == 0) {
                    motivo = "Seu acesso está bloqueado.";
                }
            }
        }
        // Unlike accept, an empty result here (for example conta ok with an empty blockMessage)
        // falls back to the generic text, so the reason line never starts blank.
        if (motivo.length() == 0) motivo = "Seu acesso está bloqueado.";

        TextView motivoTxtView = ViewFactory.createStyledText(this, motivo, 15.0F, ThemeManager.colorTextMuted, false, 0, 48);
        this.motivoTxt = motivoTxtView;
        LinearLayout.LayoutParams motivoLp = LayoutUtils.linearParams(-1, -2);
        LayoutUtils.setMargins(motivoLp, 0, LayoutUtils.dp(this, 6), 0, 0);
        textCol.addView(motivoTxtView, motivoLp);
        topo.addView(textCol, new LinearLayout.LayoutParams(0, -2, 1.0F));

        card.addView(topo, LayoutUtils.linearParams(-1, -2));

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        // The area is assigned here, before showLoading at the end of onCreate reads it.
        this.area = linearLayout;
        LinearLayout.LayoutParams areaLp = LayoutUtils.linearParams(-1, -2);
        LayoutUtils.setMargins(areaLp, 0, LayoutUtils.dp(this, 20), 0, 0);
        card.addView(linearLayout, areaLp);

        // The card width is the smaller of 560 dp (760 dp on TV) and 94% of the screen width. If
        // 560 dp converts to 1470 px on a 1080 px wide screen, the card gets min(1470, 1015) =
        // 1015 px.
        LinearLayout.LayoutParams cardLp = LayoutUtils.linearParams(Math.min(LayoutUtils.dp(this, Integer.valueOf(tv ? 760 : 560)), (int) (getResources().getDisplayMetrics().widthPixels * 0.94)), -2);
        raiz.addView(card, cardLp);

        LinearLayout botoes = new LinearLayout(this);
        botoes.setOrientation(0);
        botoes.setGravity(17);

        String wa = AppConfig.getAppValue("suporte_whatsapp");
        // The support button appears only when the "suporte_whatsapp" value is non-empty; its 12
        // dp right margin spaces it from the sign-out button.
        if (wa.length() > 0) {
            LinearLayout supportRow = ViewFactory.buildCategoryRowDefaults(this, "Falar com o suporte", ButtonKind.CONVERSA, false, false, new BlockerClickHandler(this, 2), 24);
            LinearLayout.LayoutParams b1 = LayoutUtils.linearParams(-2, -2);
            LayoutUtils.setMargins(b1, 0, 0, LayoutUtils.dp(this, 12), 0);
            botoes.addView(supportRow, b1);
        }

        // The sign-out button is always added, so the user can leave the blocked account even
        // without support configured.
        LinearLayout saindoRow = ViewFactory.buildCategoryRowDefaults(this, "Sair da conta", ButtonKind.SAIR, false, true, new BlockerClickHandler(this, 3), 8);
        botoes.addView(saindoRow);

        LinearLayout.LayoutParams botoesLp = LayoutUtils.linearParams(-2, -2);
        LayoutUtils.setMargins(botoesLp, 0, LayoutUtils.dp(this, 20), 0, 0);
        raiz.addView(botoes, botoesLp);

        FrameLayout frame = new FrameLayout(this);
        frame.setBackground(ThemeManager.buildBackground(this, false));
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        // Gravity 1 centers the content column horizontally. fillViewport stretches the
        // ScrollView's child to at least the screen height, so a short layout does not leave the
        // background bare.
        scroll.addView(raiz, new FrameLayout.LayoutParams(-1, -2, 1));
        frame.addView(scroll, LayoutUtils.frameParams(-1, -1));
        setContentView(frame);

        // Runs last, after area exists and the content view is set.
        showLoading();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes every activity in this task, so back cannot return to any screen
        // behind the block.
        finishAffinity();
    }

    @Override
    public void onResume() {
        super.onResume();
        HttpHelper helper = HttpHelper.INSTANCE;
        HttpHelper.removeCallback(checkTask);
        // Every resume restarts the check with a 4 s delay, cancelling any pending post first.
        HttpHelper.postDelayed(4000L, checkTask);
    }

    @Override
    public void onPause() {
        HttpHelper helper = HttpHelper.INSTANCE;
        // The check is withdrawn before the activity pauses, so it does not fire while the screen
        // is hidden.
        HttpHelper.removeCallback(checkTask);
        super.onPause();
    }
}
