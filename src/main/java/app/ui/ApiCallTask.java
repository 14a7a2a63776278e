/*
 * Runs one server call off the main thread as a Kotlin Function0, with kind and payload choosing
 * which call runs and which screen gets the result. invoke builds a JSONObject from itemId and
 * posts it through AppConfig.postAction, or asks CatalogRepository for EPG entries. For kinds
 * other than 0 it then queues a TaskRunnable on the main thread carrying the result and the
 * payload. Any failure, checked or not, is rethrown to the caller without being wrapped.
 */
package app.ui;

import com.dalvolix.app.PerfilActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.json.JSONObject;

/**
 * Background call chosen by kind: 0 posts "desmarcar", 1 deletes a profile and hands the response
 * to PerfilActivity on the main thread, and other kinds fetch 5 short EPG entries for
 * ChannelView. The payload type must match the kind, or the cast throws.
 */
public final class ApiCallTask implements Function0 {
    public final int kind;
    public final int itemId;
    public final Object payload;

    public ApiCallTask(int itemId, int kind, Object payload) {
        this.kind = kind;
        this.itemId = itemId;
        this.payload = payload;
    }

    /**
     * This two-argument form always sets kind 0, so the type string stored as payload is what case
     * 0 casts back to String.
     */
    public ApiCallTask(int itemId, String type) {
        this.kind = 0;
        this.payload = type;
        this.itemId = itemId;
    }

    @Override
    public final Object invoke() {
        try {
            Object result;

            switch (this.kind) {
                case 0:
                    String type = (String) this.payload;
                    JSONObject params = new JSONObject()
                            .put("tipo", type)
                            .put("id", this.itemId);
                    Intrinsics.checkNotNullExpressionValue(params, "put(...)");
                    AppConfig.postAction("desmarcar", params);
                    result = Unit.INSTANCE;
                    break;
                case 1:
                    int profileId = this.itemId;
                    JSONObject request = new JSONObject().put("id", profileId);
                    Intrinsics.checkNotNullExpressionValue(request, "put(...)");
                    JSONObject response = AppConfig.postAction("perfil_excluir", request);
                    // Only the UI update is posted to the main thread; postAction has already
                    // finished on the calling thread before the TaskRunnable is built.
                    HttpHelper.runOnMainThread(new TaskRunnable(response, (PerfilActivity) this.payload, profileId, 1));
                    result = Unit.INSTANCE;
                    break;
                default:
                    int channelId = this.itemId;
                    List shortEpg = CatalogRepository.shortEpg(channelId, 5);
                    HttpHelper.runOnMainThread(new TaskRunnable((ChannelView) this.payload, channelId, shortEpg, 5));
                    result = Unit.INSTANCE;
                    break;
            }
            return result;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
