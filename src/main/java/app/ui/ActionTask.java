/*
 * Runs one fixed side effect chosen by the integer code given at construction, returning a Kotlin
 * Unit (or, for code 7, whatever Mensagens.registerDevice returns) so the task can be passed
 * wherever a Function0 is expected. BackgroundTask queues code 9 after saving a PIN, and
 * SyncRunnable queues code 15 on every sync tick. The code is the only state, and each call to
 * invoke repeats the same work.
 */
package app.ui;

import android.content.Context;

import com.dalvolix.app.BloqueioActivity;
import com.dalvolix.app.Mensagens;

import kotlin.collections.SetsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

/**
 * Fixed actions chosen by code. Several cases do nothing. 8, 9 and 12 all register
 * the device. 13 syncs with true, and 15 or any code above 14 syncs with false.
 */
public final class ActionTask implements Function0 {
    /**
     * Any int is accepted; negative values fall through to the default branch along with 15 and
     * above.
     */
    public final int action;

    public ActionTask(int action) {
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch(this.action) {
            case 0: {
                break;
            }
            case 1: {
                int ignored = BloqueioActivity.NONE;
                return Unit.INSTANCE;
            }
            case 2: {
                int ignored = BloqueioActivity.NONE;
                AppConfig appConfig = AppConfig.INSTANCE;
                AppConfig.postAction("sair", new JSONObject());
                return Unit.INSTANCE;
            }
            case 3: {
                // Cancels a queued run of the shared refresh runnable before queuing it again 250
                // ms later, so repeated calls do not stack separate pending refreshes.
                Runnable refresh = EpgCache.refreshTask;
                HttpHelper.removeCallback(refresh);
                HttpHelper.postDelayed(250L, refresh);
                return Unit.INSTANCE;
            }
            case 4: {
                return Unit.INSTANCE;
            }
            case 5: {
                return Unit.INSTANCE;
            }
            case 6: {
                AppConfig.postAction("sair", new JSONObject());
                return Unit.INSTANCE;
            }
            case 7: {
                // The only branch that passes the callee's return value back instead of Unit.
                return Mensagens.registerDevice();
            }
            case 8: {
                AppConfig.registerDevice();
                return Unit.INSTANCE;
            }
            case 9: {
                AppConfig.registerDevice();
                return Unit.INSTANCE;
            }
            case 10: {
                return Unit.INSTANCE;
            }
            case 11: {
                return Unit.INSTANCE;
            }
            case 12: {
                AppConfig.registerDevice();
                return Unit.INSTANCE;
            }
            case 13: {
                SyncManager.INSTANCE.sync(true);
                return Unit.INSTANCE;
            }
            case 14: {
                // The app context must be set before code 14 runs; otherwise this throws an
                // uninitialized-property error naming "ctx".
                Context context = ViewFactory.appContext;
                if(context == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ctx");
                    throw null;
                }
                // The catalog cache is cleared first so that listeners told about the "conteudo"
                // change reload fresh data.
                CatalogRepository.clearCache(context);
                SyncManager syncManager = SyncManager.INSTANCE;
                SyncManager.notifyChanges(SetsKt.setOf("conteudo"));
                return Unit.INSTANCE;
            }
            default: {
                SyncManager.INSTANCE.sync(false);
                return Unit.INSTANCE;
            }
        }
        // Reached only from code 0, which breaks out of the switch.
        return Unit.INSTANCE;
    }
}
