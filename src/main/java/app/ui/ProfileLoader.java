package app.ui;

import com.dalvolix.app.PerfilActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileLoader implements d2.a_2 {
    public final boolean forceSingle;
    public final PerfilActivity activity;
    public final boolean fromStartup;

    public ProfileLoader(boolean forceSingle, PerfilActivity activity, boolean fromStartup) {
        this.forceSingle = forceSingle;
        this.activity = activity;
        this.fromStartup = fromStartup;
    }

    @Override // d2.a_2
    public final Object d() {
        int i = PerfilActivity.ZERO;
        AppConfig ec = AppConfig.instance;
        JSONArray profiles;
        JSONObject result = AppConfig.fetchAction("perfis");
        // A failed fetch or a missing perfis array yields an empty list, so ProfileLoadTask still
        // runs.
        if (result != null) {
            profiles = result.optJSONArray("perfis");
        } else {
            profiles = null;
        }
        List list;
        if (profiles != null) {
            g2.a_2 range = d1.a_2.P(0, profiles.length());
            ArrayList options = new ArrayList();
            list = options;
            Iterator m = range.iterator();
            while (((g2.b_2) m).k) {
                JSONObject obj = profiles.optJSONObject(((g2.b_2) m).a());
                // Entries that are not JSON objects are skipped rather than failing the whole
                // list.
                if (obj != null) {
                    options.add(obj);
                }
            }
        } else {
            list = V1.o_2.i;
        }
        HttpHelper inst = HttpHelper.instance;
        PerfilActivity activity = this.activity;
        boolean fromStartup = this.fromStartup;
        boolean forceSingle = this.forceSingle;
        ProfileLoadTask viewLoader = new ProfileLoadTask(forceSingle, list, activity, fromStartup);
        // The profile list is handed over on the main thread. forceSingle and fromStartup are
        // passed through unchanged.
        HttpHelper.runOnMainThread(viewLoader);
        return U1.i_2.a;
    }
}
