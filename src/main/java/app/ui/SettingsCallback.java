/*
 * Deferred settings actions chosen by kind. Kinds 0 and 1 rebuild the panel's menu; 2 fetches and
 * applies the remote config, then posts kind 5 to the main thread; 3 requests account info and
 * posts it in an ActionOnClick to the main thread; 4 logs out. Any other kind opens the update
 * screen when an update is available, or else shows a toast.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalvolix.app.AtualizacaoActivity;
import com.dalvolix.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class SettingsCallback implements Function0 {
    public final int kind;
    public final SettingsPanel screen;

    public SettingsCallback(SettingsPanel screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final Object invoke() {
        Object update = null;
        JSONObject config;
        switch(this.kind) {
            case 0:
                this.screen.buildMenu();
                return Unit.INSTANCE;
            case 1:
                this.screen.buildMenu();
                return Unit.INSTANCE;
            case 2:
                // A null config skips applySettings, but the follow-up below is still posted, so
                // the update check always runs.
                config = AppConfig.fetchConfig(12000);
                if(config != null) {
                    SyncManager.applySettings(config);
                }

                // Kind 5 reaches the default branch, running the update check on the main thread
                // after the settings step.
                HttpHelper.runOnMainThread(new SettingsCallback(this.screen, 5));
                return Unit.INSTANCE;
            case 3:
                Object response = update;

                try {
                    response = HttpHelper.get(CatalogRepository.apiUrl(""), null, 10000).json();
                } catch (Exception ignored) {
                    // a failed request leaves the account info empty
                }

                if(response != null) {
                    // Only the nested user_info object is passed on; it is null when the request
                    // failed or the key is absent, and ActionOnClick then receives null.
                    response = ((JSONObject)response).optJSONObject("user_info");
                } else {
                    response = null;
                }

                HttpHelper.runOnMainThread(new ActionOnClick((JSONObject)response, this.screen));
                return Unit.INSTANCE;
            case 4:
                MainActivity activity = this.screen.activity;
                activity.logout("");
                return Unit.INSTANCE;
            default:
                SettingsPanel panel = this.screen;
                JSONObject updateInfo = AppConfig.config.optJSONObject("atualizacao");
                // Same availability test as in the base activity, codigo above 1 and a non-empty
                // url, but here the mandatory flag is not checked.
                if(updateInfo != null && updateInfo.optInt("codigo") > 1) {
                    String url = updateInfo.optString("url");
                    Intrinsics.checkNotNullExpressionValue(url, "optString(...)");
                    if(url.length() > 0) {
                        update = updateInfo;
                    }
                }

                if(update != null) {
                    Context context = panel.activity;
                    Intent intent = new Intent(panel.activity, AtualizacaoActivity.class);
                    context.startActivity(intent);
                } else {
                    Context context = panel.activity;
                    Intrinsics.checkNotNullParameter(context, "ctx");
                    // With no available update a long toast is shown and no screen is opened.
                    Toast.makeText(context, "Você já está com a versão mais nova.", Toast.LENGTH_LONG).show();
                }

                return Unit.INSTANCE;
        }
    }
}
