package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;

import app.parental.ParentalUtils;

import com.dalvolix.app.BloqueioActivity;
import com.dalvolix.app.LoginActivity;
import com.dalvolix.app.PerfilActivity;

import core.VoidResult;

import functions.Task;

import runtime.BooleanHolder;
import runtime.Checks;

import org.json.JSONObject;

/**
 * Work for the block screen, chosen by mode: 0 posts a payment request, 1 reopens the profile
 * screen, 2 polls payment and login status, 3 signs out, and any other value refreshes config and
 * then runs mode 1.
 */
public final class BlockerAction implements Task {
    public final int mode;
    public final BloqueioActivity activity;

    public BlockerAction(BloqueioActivity bloqueioActivity, int i) {
        this.mode = i;
        this.activity = bloqueioActivity;
    }

    @Override
    public final Object call() {
        try {
            JSONObject response;
            switch (this.mode) {
                case 0:
                    BloqueioActivity activity = this.activity;
                    int i = BloqueioActivity.NONE;
                    response = null;
                    try {
                        // Any failure leaves response null. BloqueioTask is posted either way, so
                        // the outcome always reaches the main thread.
                        response = HttpHelper.request("https://portal.example/appapi.php?a=pagar", "POST", "{}", AppConfig.buildHeaders(), 25000).toJson();
                    } catch (Exception unused) {
                    }
                    Task task = new BloqueioTask(activity, response, 0);
                    HttpHelper httpHelper = HttpHelper.instance;
                    HttpHelper.runOnMainThread(task);
                    return VoidResult.INSTANCE;
                case 1:
                    BloqueioActivity activity2 = this.activity;
                    int i2 = BloqueioActivity.NONE;
                    // This mode runs on the main thread after other work, so the activity may
                    // already be destroyed.
                    if (activity2.isDestroyed()) {
                        return VoidResult.INSTANCE;
                    }
                    CatalogRepository.clearCache(activity2);
                    // NEW_TASK plus CLEAR_TASK empties the back stack, so Back cannot return to
                    // the block screen.
                    Intent flags = new Intent(activity2, (Class<?>) PerfilActivity.class).addFlags(268468224);
                    activity2.startActivity(flags);
                    activity2.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    activity2.finish();
                    return VoidResult.INSTANCE;
                case 2:
                    JSONObject jSONObject = null;
                    BloqueioActivity activity3 = this.activity;
                    int i3 = BloqueioActivity.NONE;
                    try {
                        HttpHelper httpHelper2 = HttpHelper.instance;
                        String str = "https://portal.example/appapi.php?a=pago&f=" + activity3.counter;
                        AppConfig appConfig = AppConfig.instance;
                        jSONObject = HttpHelper.get(str, AppConfig.buildHeaders(), 15000, 6).toJson();
                    } catch (Exception unused2) {
                    }
                    // Counts as released only when both "ok" and "liberado" are true. A failed
                    // request counts as not released.
                    boolean z = jSONObject != null && jSONObject.optBoolean("ok") && jSONObject.optBoolean("liberado");
                    BooleanHolder booleanHolder = new BooleanHolder();
                    // An empty blockMessage means no login block is pending, so the login check is
                    // skipped and the holder starts true.
                    boolean z2 = ParentalUtils.blockMessage.length() == 0;
                    booleanHolder.value = z2;
                    long currentTimeMillis = System.currentTimeMillis();
                    if (!z2) {
                        // Throttles login revalidation to once per 30 s, or once per 10 s after
                        // release. For example, with the last check 12 s ago, it runs only if
                        // released.
                        long j = currentTimeMillis - activity3.lastTime;
                        int i4 = 30000;
                        if (z) {
                            i4 = 10000;
                        }
                        if (j > i4) {
                            activity3.lastTime = currentTimeMillis;
                            String currentServer = CatalogRepository.currentServer;
                            ViewFactory viewFactory = ViewFactory.altInstance;
                            LoginResult validateLogin = CatalogRepository.validateLogin(ViewFactory.getPrefString(viewFactory, "dns"), ViewFactory.getPrefString(viewFactory, "usuario"), ViewFactory.getPrefString(viewFactory, "senha"));
                            boolean z3 = validateLogin.success;
                            // Status 3 sets the holder like success does, but only real success
                            // clears blockMessage.
                            booleanHolder.value = z3 || validateLogin.status == 3;
                            if (z3) {
                                ParentalUtils.blockMessage = "";
                            }
                        }
                    }
                    if (z) {
                        AppConfig appConfig2 = AppConfig.instance;
                        JSONObject optJSONObject = AppConfig.config.optJSONObject("conta");
                        // "ok" defaults to true, so only an explicit false triggers a config
                        // refetch.
                        if (optJSONObject != null && !optJSONObject.optBoolean("ok", true)) {
                            JSONObject fetchedConfig = AppConfig.fetchConfig(12000);
                            if (fetchedConfig != null) {
                                SyncManager syncManager = SyncManager.INSTANCE;
                                SyncManager.applySettings(fetchedConfig);
                            }
                        }
                    }
                    Task task2 = new ContentLoadTask(activity3, jSONObject, z, booleanHolder);
                    HttpHelper httpHelper3 = HttpHelper.instance;
                    HttpHelper.runOnMainThread(task2);
                    return VoidResult.INSTANCE;
                case 3:
                    BloqueioActivity activity4 = this.activity;
                    // Mark unlocked and drop the pending check first, so a queued poll result does
                    // not redraw the screen being left.
                    activity4.unlocked = true;
                    HttpHelper.removeCallback(activity4.checkTask);
                    HttpHelper.runInBackground(new ActionTask(2));
                    ParentalUtils.blockMessage = "";
                    SharedPreferences sharedPreferences = ViewFactory.prefs;
                    // prefs must be initialized before sign-out can run, otherwise this throws.
                    if (sharedPreferences == null) {
                        Checks.throwUninitialized("p");
                        throw null;
                    }
                    // Clears credentials and per-user lists. apply() writes asynchronously.
                    sharedPreferences.edit().remove("usuario").remove("senha").remove("dns").remove("favoritos").remove("progresso").apply();
                    CatalogRepository.clearCache(activity4);
                    Intent flags2 = new Intent(activity4, (Class<?>) LoginActivity.class).addFlags(268468224);
                    activity4.startActivity(flags2);
                    activity4.finish();
                    return VoidResult.INSTANCE;
                default:
                    BloqueioActivity activity5 = this.activity;
                    int i5 = BloqueioActivity.NONE;
                    AppConfig appConfig4 = AppConfig.instance;
                    JSONObject fetchedConfig2 = AppConfig.fetchConfig(12000);
                    if (fetchedConfig2 != null) {
                        SyncManager syncManager2 = SyncManager.INSTANCE;
                        SyncManager.applySettings(fetchedConfig2);
                    }
                    JSONObject optJSONObject2 = AppConfig.config.optJSONObject("conta");
                    // If the account is still not ok after the refetch, it is overwritten locally
                    // as ok with an empty reason and then saved.
                    if (optJSONObject2 != null && !optJSONObject2.optBoolean("ok", true)) {
                        optJSONObject2.put("ok", true);
                        optJSONObject2.put("motivo", "");
                        AppConfig.setConfig(AppConfig.config);
                    }
                    // Short pause before handing off to mode 1 on the main thread.
                    Thread.sleep(900L);
                    Task task3 = new BlockerAction(activity5, 1);
                    HttpHelper httpHelper4 = HttpHelper.instance;
                    HttpHelper.runOnMainThread(task3);
                    return VoidResult.INSTANCE;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
