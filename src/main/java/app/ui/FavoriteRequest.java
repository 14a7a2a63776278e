/*
 * Sends one favorite change to the server as a Kotlin Function0. invoke packs the type, id, title,
 * cover, extension and fav flag into a JSONObject, posts it as the "fav" action through AppConfig
 * and returns Unit. The response is not kept, and any failure, checked or not, reaches the caller
 * unchanged.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class FavoriteRequest implements Function0 {
    public final String type;
    public final int itemId;
    public final String title;
    public final String cover;
    public final String extension;
    public final boolean favorite;

    public FavoriteRequest(String type, int itemId, String title, String cover, String extension, boolean favorite) {
        this.type = type;
        this.itemId = itemId;

        this.title = title;
        this.cover = cover;
        this.extension = extension;
        this.favorite = favorite;
    }

    @Override
    public final Object invoke() {
        try {
            AppConfig appConfig = AppConfig.INSTANCE;

            // JSONObject.put with a null value removes the key, so a null title, cover or
            // extension is left out of the request rather than sent as null.
            JSONObject params = new JSONObject()
                    .put("tipo", this.type)
                    .put("id", this.itemId)
                    .put("titulo", this.title)
                    .put("capa", this.cover)
                    .put("ext", this.extension)
                    .put("fav", this.favorite);
            Intrinsics.checkNotNullExpressionValue(params, "put(...)");
            AppConfig.postAction("fav", params);
            return Unit.INSTANCE;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
