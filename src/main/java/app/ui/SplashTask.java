/*
 * Drives splash startup in three steps chosen by the action code. Action 1 clears the status text
 * and starts action 0 in the background; action 0 registers or fetches configuration, applies it,
 * optionally syncs continue-watching data, waits out the minimum splash time and posts
 * ActionOnClick 7 with the response to the main thread. Any other code finishes the activity.
 */
package app.ui;

import android.widget.TextView;

import com.dalvolix.app.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class SplashTask implements Function0 {
    public final int action;
    public final SplashActivity activity;

    public SplashTask(SplashActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch(this.action) {
            case 0: {
                JSONObject response;
                SplashActivity splash = this.activity;
                // Without a stored token the device registers; with one, configuration is fetched
                // with 8000 passed in, and registration is the fallback when that returns null.
                if(ViewFactory.getPrefString("token").length() == 0) {
                    response = AppConfig.registerDevice();
                }
                else {
                    response = AppConfig.fetchConfig(8000);
                    if(response == null) {
                        response = AppConfig.registerDevice();
                    }
                }
                // With no response at all, only the theme from the stored "tema" configuration is
                // applied.
                if(response != null) {
                    SyncManager.applySettings(response);
                }
                else {
                    ThemeManager.applyTheme(splash, AppConfig.config.optJSONObject("tema"), true);
                }
                // Continue-watching data syncs only when the app is configured and sync is
                // enabled.
                if(ViewFactory.altInstance.isConfigured()) {
                    if(AppConfig.INSTANCE.isSyncEnabled()) {
                        ViewFactory.syncContinueWatching();
                    }
                }
                // Keeps the splash up at least 900 ms from createdAt. After 300 ms elapsed it
                // sleeps 600 ms, and after 900 or more it doesn't sleep.
                long remaining = 900L - (System.currentTimeMillis() - splash.createdAt);
                if(remaining > 0L) {
                    try {
                        Thread.sleep(remaining);
                    }
                    catch(InterruptedException e) {
                        // An interrupted sleep ends the task with that exception, so ActionOnClick
                        // is never posted.
                        throw sneakyThrow(e);
                    }
                }
                // The response may be null here when both fetch and registration failed.
                HttpHelper.runOnMainThread(new ActionOnClick(splash, response, 7));
                return Unit.INSTANCE;
            }
            case 1: {
                SplashActivity splash = this.activity;
                TextView status = splash.status;
                // status must be set before this action runs, otherwise this throws.
                if(status == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                status.setText("");
                HttpHelper.runInBackground(new SplashTask(splash, 0));
                return Unit.INSTANCE;
            }
            default: {
                this.activity.finish();
                return Unit.INSTANCE;
            }
        }
    }

    // Rethrows a checked exception unchecked, as invoke() declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
