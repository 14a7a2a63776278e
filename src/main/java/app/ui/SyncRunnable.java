/*
 * Periodic sync loop: each run queues ActionTask 15, a sync with false, on a background thread,
 * then posts itself again after an interval read from the options, so one start keeps it
 * repeating.
 */
package app.ui;

import org.json.JSONObject;

import kotlin.ranges.RangesKt;
import app.util.LayoutUtils;

public final class SyncRunnable implements Runnable {
    @Override
    public final void run() {
        HttpHelper.runInBackground(new ActionTask(15));
        AppConfig appConfig = AppConfig.INSTANCE;
        String key = "sync_seg";
        long fallback = 30L;
        // A longer interval applies when push messages are available
        if(LayoutUtils.firebaseEnabled && ViewFactory.getPrefString("fcm").length() > 0) {
            key = "sync_seg_push";
            fallback = 300L;
        }
        JSONObject options = AppConfig.getOptions();
        // The interval is clamped to 15..900 seconds; with push available and no "sync_seg_push"
        // option it is 300 s, that is 300,000 ms, and a configured 5 becomes 15 s.
        HttpHelper.postDelayed(RangesKt.coerceIn(options.optLong(key, fallback), 15L, 900L) * 1000L, this);
    }
}
