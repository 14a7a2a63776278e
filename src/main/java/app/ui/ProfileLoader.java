package app.ui;

import com.dalvolix.app.PerfilActivity;

import app.parental.ParentalUtils;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileLoader implements Function0 {
    public final boolean forceSingle;
    public final PerfilActivity activity;
    public final boolean fromStartup;

    public ProfileLoader(boolean forceSingle, PerfilActivity activity, boolean fromStartup) {
        this.forceSingle = forceSingle;
        this.activity = activity;
        this.fromStartup = fromStartup;
    }

    @Override
    public final Object invoke() {
        int i = PerfilActivity.ZERO;
        AppConfig ec = AppConfig.INSTANCE;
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
            IntRange range = ParentalUtils.exclusiveRange(0, profiles.length());
            ArrayList options = new ArrayList();
            list = options;
            Iterator m = range.iterator();
            while (((IntIterator) m).hasNext()) {
                JSONObject obj = profiles.optJSONObject(((IntIterator) m).nextInt());
                // Entries that are not JSON objects are skipped rather than failing the whole
                // list.
                if (obj != null) {
                    options.add(obj);
                }
            }
        } else {
            list = CollectionsKt.emptyList();
        }
        HttpHelper inst = HttpHelper.INSTANCE;
        PerfilActivity activity = this.activity;
        boolean fromStartup = this.fromStartup;
        boolean forceSingle = this.forceSingle;
        ProfileLoadTask viewLoader = new ProfileLoadTask(forceSingle, list, activity, fromStartup);
        // The profile list is handed over on the main thread. forceSingle and fromStartup are
        // passed through unchanged.
        HttpHelper.runOnMainThread(viewLoader);
        return Unit.INSTANCE;
    }
}
