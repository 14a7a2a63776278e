package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one action request chosen by `kind`: 0, 1 or any other value.
 */
public final class ApiRequestTask implements Function0 {
    public final int kind;
    public final JSONObject payload;

    public ApiRequestTask(JSONObject payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public Object invoke() {
        try {
            Unit done = Unit.INSTANCE;
            JSONObject data = this.payload;
            switch (this.kind) {
                    case 0:
                        // Only this kind sends the payload unchanged. The others send just its
                        // "id".
                        AppConfig.postAction("progresso", data);
                        return done;
                    case 1: {
                        // A missing "id" is sent as 0, because optInt returns 0 when the key is
                        // absent.
                        JSONObject object = new JSONObject().put("alertas", new JSONArray().put(data.optInt("id")));
                        AppConfig.postAction("visto", object);
                        return done;
                    }
                    default: {
                        JSONObject object = new JSONObject().put("id", data.optInt("id"));
                        AppConfig.postAction("banner", object);
                        return done;
                    }
            }
        } catch (JSONException e) {
            // put() declares JSONException, and here it escapes unwrapped through a method that
            // does not declare it.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The method never returns normally. The RuntimeException return type only lets callers
        // write `throw`.
        throw (T) thrown;
    }
}
