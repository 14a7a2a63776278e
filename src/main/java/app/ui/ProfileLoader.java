/*
 * Fetches the "perfis" action through AppConfig, extracts the JSON objects from its "perfis"
 * array, and hands the resulting list to a ProfileLoadTask posted through
 * HttpHelper.runOnMainThread. A null response, or a response without that array, yields an empty
 * list, and the task is still posted.
 */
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
        JSONArray profiles;
        JSONObject result = AppConfig.fetchAction("perfis");
        if (result != null) {
            profiles = result.optJSONArray("perfis");
        } else {
            profiles = null;
        }
        List list;
        if (profiles != null) {
            // Each index in the range is read with optJSONObject, which yields null for an entry
            // that is missing or not an object, and such entries are skipped. For example, [{...},
            // "x", {...}] gives two profiles.
            IntRange range = ParentalUtils.exclusiveRange(0, profiles.length());
            ArrayList options = new ArrayList();
            list = options;
            Iterator indices = range.iterator();
            while (((IntIterator) indices).hasNext()) {
                JSONObject profile = profiles.optJSONObject(((IntIterator) indices).nextInt());
                if (profile != null) {
                    options.add(profile);
                }
            }
        } else {
            list = CollectionsKt.emptyList();
        }
        PerfilActivity activity = this.activity;
        boolean fromStartup = this.fromStartup;
        boolean forceSingle = this.forceSingle;
        // forceSingle and fromStartup are carried through unchanged so that the task posted to the
        // main thread sees the same options this loader was created with.
        ProfileLoadTask loadTask = new ProfileLoadTask(forceSingle, list, activity, fromStartup);
        HttpHelper.runOnMainThread(loadTask);
        return Unit.INSTANCE;
    }
}
