/*
 * Runs one of two follow-ups to a profile request, chosen by the constructor that built it. The
 * order (data, activity) gives mode 0, which may show a message and then reloads profiles. The
 * order (activity, data) gives mode 1, which starts an API call for the profile id.
 */
package app.ui;

import android.widget.Toast;

import com.dalvolix.app.PerfilActivity;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import org.json.JSONObject;

public final class ProfileTask implements Function0 {
    public final int mode;
    public final PerfilActivity activity;
    public final JSONObject data;

    public ProfileTask(JSONObject data, PerfilActivity activity) {
        this.mode = 0;
        this.data = data;
        this.activity = activity;
    }

    public ProfileTask(PerfilActivity activity, JSONObject data) {
        this.mode = 1;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        PerfilActivity perfilActivity = this.activity;
        JSONObject resp = this.data;
        switch (this.mode) {
            case 0: {
                // A message is shown only when the response is non-null, has "msg" and has an
                // explicit false "ok". A missing "ok" counts as success.
                if (!(resp == null || !resp.has("msg") || resp.optBoolean("ok", true))) {
                    String msg = resp.optString("msg");
                    Toast.makeText(perfilActivity, msg, Toast.LENGTH_LONG).show();
                }
                // In mode 0 the profile list is reloaded every time, whether or not a message was
                // shown.
                HttpHelper.runInBackground(new ProfileLoader(false, perfilActivity, true));
                return unit;
            }
            default: {
                // The id is 0 when the response has none.
                int profileId = resp.optInt("id");
                HttpHelper.runInBackground(new ApiCallTask(profileId, 1, perfilActivity));
                return unit;
            }
        }
    }
}
