/*
 * Two-argument callback whose meaning depends on the action code. Action 0 turns downloaded and
 * total byte counts from an update download into a percentage in AppUtils.progress and posts
 * DnsSyncTask to the main thread. Any other code gives a media item's backdrop and plot to a ready
 * callback, from HomeView's cache when present or through a background RecoverPasswordTask
 * otherwise.
 */
package app.ui;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;

public final class ProgressCallback implements Function2 {
    public final int action;
    public final Object first;
    public final Object second;

    public ProgressCallback(Object first, Object second, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object value, Object extra) {
        switch(this.action) {
            case 0: {
                JSONObject update = (JSONObject)this.first;
                Function1 callback = (Function1)this.second;
                // Both arguments must be boxed Long values; other types fail the cast.
                long downloaded = (Long)value;
                long total = (Long)extra;
                // Fall back to the size given in the update info when the download reports none
                if(total <= 0L) {
                    total = update.optLong("tamanho");
                }
                if(total > 0L) {
                    // 2,500,000 of 10,000,000 bytes gives 25; the result is clamped to 0..100, and
                    // when neither total is positive nothing is updated or posted.
                    AppUtils.progress = RangesKt.coerceIn(((int)(downloaded * 100L / total)), 0, 100);
                    HttpHelper.runOnMainThread(new DnsSyncTask(callback, 0));
                }
                return Unit.INSTANCE;
            }
            default: {
                Function2 ready = (Function2)extra;
                HomeView home = (HomeView)this.first;
                HashMap cache = home.viewCache;
                MediaItem item = (MediaItem)this.second;
                // The cache is keyed by the item's id; a hit answers at once on the calling
                // thread.
                JSONObject details = (JSONObject)cache.get(item.id);
                if(details != null) {
                    String backdrop = HomeView.resolveBackdrop(item.cover, details);
                    JSONObject info = details.optJSONObject("info");
                    String plot;
                    if(info == null) {
                        plot = null;
                    }
                    else {
                        plot = info.optString("plot");
                    }
                    ready.invoke(backdrop, (plot == null ? "" : plot));
                }
                else {
                    // On a cache miss the lookup moves to a background task with action 7,
                    // carrying the same ready callback.
                    HttpHelper.runInBackground(new RecoverPasswordTask(item, home, ready, 7));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
