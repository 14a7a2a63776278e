/*
 * Runs the blocking screen's work, with the branch fixed by the mode given at construction. Mode 0
 * posts a payment request and passes the response to ActionOnClick. Mode 2 polls payment status,
 * re-checks the stored login no more often than a set interval, and passes the results to
 * ContentLoadTask. Mode 3 logs the user out and opens the login screen. Any other mode refreshes
 * the config, clears a failed account flag and then schedules mode 1, which clears cached catalogs
 * and restarts at the profile screen. Modes 0, 2 and the default reach the UI only through
 * HttpHelper.runOnMainThread, while modes 1 and 3 start activities directly.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;

import app.parental.ParentalUtils;

import com.dalvolix.app.BloqueioActivity;
import com.dalvolix.app.LoginActivity;
import com.dalvolix.app.PerfilActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Each instance is a single Function0. The branch it runs is set by mode, and every branch acts on
 * the same activity.
 */
public final class BlockerAction implements Function0 {
    /**
     * Selects the branch in invoke: 0, 1, 2, 3, or any other value for the config refresh branch.
     */
    public final int mode;
    public final BloqueioActivity activity;

    public BlockerAction(BloqueioActivity bloqueioActivity, int i) {
        this.mode = i;
        this.activity = bloqueioActivity;
    }

    @Override
    public final Object invoke() {
        try {
            JSONObject response;
            switch (this.mode) {
                case 0:
                    BloqueioActivity activity = this.activity;
                    int i = BloqueioActivity.NONE;
                    response = null;
                    try {
                        // Any failure leaves response null. ActionOnClick is posted either way, so
                        // the outcome always reaches the main thread.
                        response = HttpHelper.request("https://portal.example/appapi.php?a=pagar", "POST", "{}", AppConfig.buildHeaders(), 25000).json();
                    } catch (Exception unused) {
                    }
                    Function0 task = new ActionOnClick(activity, response, 0);
                    HttpHelper httpHelper = HttpHelper.INSTANCE;
                    HttpHelper.runOnMainThread(task);
                    return Unit.INSTANCE;
                case 1:
                    BloqueioActivity activity2 = this.activity;
                    int i2 = BloqueioActivity.NONE;
                    // Mode 1 can arrive after the default branch's 900 ms wait. If the activity
                    // was destroyed meanwhile, the restart is skipped rather than launched from a
                    // dead activity.
                    if (activity2.isDestroyed()) {
                        return Unit.INSTANCE;
                    }
                    // Cached catalog data is dropped before restarting, so the profile screen does
                    // not reuse what was loaded under the blocked state.
                    CatalogRepository.clearCache(activity2);
                    // 268468224 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK (0x10000000 +
                    // 0x8000). This empties the back stack, so Back cannot return to the blocking
                    // screen.
                    Intent flags = new Intent(activity2, (Class<?>) PerfilActivity.class).addFlags(268468224);
                    activity2.startActivity(flags);
                    activity2.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    activity2.finish();
                    return Unit.INSTANCE;
                case 2:
                    JSONObject jSONObject = null;
                    BloqueioActivity activity3 = this.activity;
                    int i3 = BloqueioActivity.NONE;
                    try {
                        HttpHelper httpHelper2 = HttpHelper.INSTANCE;
                        // The activity's counter is sent as the f query parameter of the status
                        // check.
                        String str = "https://portal.example/appapi.php?a=pago&f=" + activity3.counter;
                        AppConfig appConfig = AppConfig.INSTANCE;
                        // Any failure leaves jSONObject null, which makes z false below and
                        // reaches ContentLoadTask as a null response.
                        jSONObject = HttpHelper.get(str, AppConfig.buildHeaders(), 15000).json();
                    } catch (Exception unused2) {
                    }
                    // Payment counts as released only when both ok and liberado are true. A null
                    // response or a missing key gives false.
                    boolean z = jSONObject != null && jSONObject.optBoolean("ok") && jSONObject.optBoolean("liberado");
                    Ref.BooleanRef booleanHolder = new Ref.BooleanRef();
                    // The holder starts true when no block message is pending. It is a Ref so that
                    // ContentLoadTask reads whatever value the re-validation below leaves in it.
                    boolean z2 = ParentalUtils.blockMessage.length() == 0;
                    booleanHolder.element = z2;
                    long currentTimeMillis = System.currentTimeMillis();
                    if (!z2) {
                        // Re-validation is throttled by lastTime: at most every 30 s, or every 10
                        // s once payment is released. For example, if 5000 ms have passed and z is
                        // true, 5000 is not above 10000, so the step is skipped and the holder
                        // stays false.
                        long j = currentTimeMillis - activity3.lastTime;
                        int i4 = 30000;
                        if (z) {
                            i4 = 10000;
                        }
                        if (j > i4) {
                            activity3.lastTime = currentTimeMillis;
                            String currentServer = CatalogRepository.baseUrl;
                            ViewFactory viewFactory = ViewFactory.altInstance;
                            // Re-validates the login saved in preferences under dns, usuario and
                            // senha.
                            ParamSet validateLogin = CatalogRepository.taskValidateLogin(ViewFactory.getPrefString("dns"), ViewFactory.getPrefString("usuario"), ViewFactory.getPrefString("senha"));
                            boolean z3 = validateLogin.enabled;
                            // The holder becomes true when validation reports enabled, or when its
                            // value is 3.
                            booleanHolder.element = z3 || validateLogin.value == 3;
                            if (z3) {
                                // Clearing the message makes later polls see an empty
                                // blockMessage, so they skip re-validation and start with the
                                // holder true.
                                ParentalUtils.blockMessage = "";
                            }
                        }
                    }
                    if (z) {
                        AppConfig appConfig2 = AppConfig.INSTANCE;
                        // When payment is released but the cached config still has conta.ok false,
                        // the config is fetched again and applied. A missing ok key counts as
                        // true, so nothing is fetched in that case.
                        JSONObject optJSONObject = AppConfig.config.optJSONObject("conta");
                        if (optJSONObject != null && !optJSONObject.optBoolean("ok", true)) {
                            JSONObject fetchedConfig = AppConfig.fetchConfig(12000);
                            if (fetchedConfig != null) {
                                SyncManager syncManager = SyncManager.INSTANCE;
                                SyncManager.applySettings(fetchedConfig);
                            }
                        }
                    }
                    // The response, the release flag and the holder all go to ContentLoadTask mode
                    // 0 on the main thread.
                    Function0 task2 = new ContentLoadTask(activity3, jSONObject, z, booleanHolder);
                    HttpHelper httpHelper3 = HttpHelper.INSTANCE;
                    HttpHelper.runOnMainThread(task2);
                    return Unit.INSTANCE;
                case 3:
                    BloqueioActivity activity4 = this.activity;
                    // Set first, so a ContentLoadTask that is still queued sees unlocked and
                    // ignores its response.
                    activity4.unlocked = true;
                    // Cancels the pending status check, so polling stops before the screen is
                    // left.
                    HttpHelper.removeCallback(activity4.checkTask);
                    HttpHelper.runInBackground(new ActionTask(2));
                    ParentalUtils.blockMessage = "";
                    SharedPreferences sharedPreferences = ViewFactory.prefs;
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("p");
                        throw null;
                    }
                    // Removes the saved login, favorites and progress in one edit. apply writes
                    // asynchronously.
                    sharedPreferences.edit().remove("usuario").remove("senha").remove("dns").remove("favoritos").remove("progresso").apply();
                    CatalogRepository.clearCache(activity4);
                    // Uses the same task-clearing flags as mode 1, so Back cannot return to the
                    // blocking screen after logout.
                    Intent flags2 = new Intent(activity4, (Class<?>) LoginActivity.class).addFlags(268468224);
                    activity4.startActivity(flags2);
                    activity4.finish();
                    return Unit.INSTANCE;
                default:
                    BloqueioActivity activity5 = this.activity;
                    int i5 = BloqueioActivity.NONE;
                    AppConfig appConfig4 = AppConfig.INSTANCE;
                    JSONObject fetchedConfig2 = AppConfig.fetchConfig(12000);
                    if (fetchedConfig2 != null) {
                        SyncManager syncManager2 = SyncManager.INSTANCE;
                        SyncManager.applySettings(fetchedConfig2);
                    }
                    // This runs after the fetch. If conta is still not ok, it is forced ok with an
                    // empty motivo and saved through setConfig, so later reads of conta.ok see
                    // true.
                    JSONObject optJSONObject2 = AppConfig.config.optJSONObject("conta");
                    if (optJSONObject2 != null && !optJSONObject2.optBoolean("ok", true)) {
                        optJSONObject2.put("ok", true);
                        optJSONObject2.put("motivo", "");
                        AppConfig.setConfig(AppConfig.config);
                    }
                    // Blocks the calling thread for 900 ms before mode 1 is posted to the main
                    // thread.
                    Thread.sleep(900L);
                    Function0 task3 = new BlockerAction(activity5, 1);
                    HttpHelper httpHelper4 = HttpHelper.INSTANCE;
                    HttpHelper.runOnMainThread(task3);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as JSONException from put or InterruptedException from
            // sleep, propagate unchanged instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
