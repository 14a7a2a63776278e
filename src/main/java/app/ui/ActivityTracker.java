package app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalvolix.app.App;
import com.dalvolix.app.PlayerActivity;

import analytics.AnalyticsBridge;
import appcore.AppInstance;
import app.parental.ParentalUtils;
import tasks.DispatchRunnable;
import util.Refs;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

/**
 * Mode 0 tracks the app's foreground state; mode 1 records notification opens.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks
{
    /**
     * 0 follows the app's foreground state; 1 records notification opens. The constructor used
     * fixes the value.
     */
    public final int mode;
    /**
     * Holds the App in mode 0 and the deque of message ids already handled in mode 1.
     */
    public final Object state;

    public ActivityTracker()
    {
        mode = 1;
        state = new ArrayDeque<>(10);
    }

    public ActivityTracker(App app)
    {
        mode = 0;
        state = app;
    }

    private final void ignoreDestroyed(Activity activity)
    {
    }

    private final void ignorePaused(Activity activity)
    {
    }

    private final void ignoreResumed(Activity activity)
    {
    }

    private final void ignoreSaveInstanceState(Activity activity, Bundle bundle)
    {
    }

    private final void ignoreStarted(Activity activity)
    {
    }

    private final void ignoreStopped(Activity activity)
    {
    }

    /**
     * Dedupes by message id, taken from "google.message_id" or else "message_id". An empty or
     * absent id skips the dedupe, so such opens are always handled.
     */
    public void handleNotificationOpen(Intent intent)
    {
        Bundle analyticsData = null;
        try
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                String messageId = extras.getString("google.message_id");
                if (messageId == null)
                {
                    messageId = extras.getString("message_id");
                }
                if (!TextUtils.isEmpty(messageId))
                {
                    // A message already seen is not reported twice
                    ArrayDeque recentIds = (ArrayDeque) state;
                    if (recentIds.contains(messageId))
                    {
                        return;
                    }
                    recentIds.add(messageId);
                }
                analyticsData = extras.getBundle("gcm.n.analytics_data");
            }
        }
        catch (RuntimeException e)
        {
            Log.w("FirebaseMessaging", "Failed trying to get analytics data from Intent extras.", e);
        }

        // Nothing is reported unless the analytics bundle carries "google.c.a.e" equal to "1".
        if (analyticsData != null && "1".equals(analyticsData.getString("google.c.a.e")))
        {
            if ("1".equals(analyticsData.getString("google.c.a.tc")))
            {
                AppInstance app = AppInstance.getInstance();
                app.ensureActive();
                Refs.keep(app.components.get(AnalyticsBridge.class));
                if (Log.isLoggable("FirebaseMessaging", 3))
                {
                    Log.d("FirebaseMessaging",
                            "Received event with track-conversion=true. Setting user property and reengagement event");
                }
                Log.w("FirebaseMessaging",
                        "Unable to set user property for conversion tracking:  analytics library is missing");
            }
            else if (Log.isLoggable("FirebaseMessaging", 3))
            {
                Log.d("FirebaseMessaging", "Received event with track-conversion=false. Do not set user property");
            }
            android.support.v4.media.session.b_2.P("_no", analyticsData);
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle)
    {
        switch (mode)
        {
            case 0:
                // Phones are locked to portrait outside the player
                if (!(activity instanceof PlayerActivity) && !ViewFactory.isTvDevice(activity))
                {
                    activity.setRequestedOrientation(1);
                }
                return;
            default:
            {
                Intent intent = activity.getIntent();
                if (intent != null)
                {
                    // On API 25 and lower the open is handled in a later main-thread message; from
                    // API 26 it runs inline inside onActivityCreated.
                    if (Build.VERSION.SDK_INT <= 25)
                    {
                        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, intent, 11));
                    }
                    else
                    {
                        handleNotificationOpen(intent);
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity)
    {
    }

    @Override
    public final void onActivityPaused(Activity activity)
    {
    }

    @Override
    public final void onActivityResumed(Activity activity)
    {
        switch (mode)
        {
            case 0:
                // A weak reference, so holding the last resumed activity never keeps it from being
                // collected.
                SyncManager.currentActivity = new WeakReference<>(activity);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
    }

    @Override
    public final void onActivityStarted(Activity activity)
    {
        switch (mode)
        {
            case 0:
                // Only the change from zero to one started activities counts as coming to the
                // foreground.
                if (++((App) state).startedCount == 1)
                {
                    SyncManager.inForeground = true;
                    SyncTask task = SyncManager.syncTask;
                    // Removing before posting leaves at most one pending sync run, which starts
                    // 300 ms later.
                    DelayedRunner.removeCallback(task);
                    DelayedRunner.postDelayed(300L, task);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity)
    {
        switch (mode)
        {
            case 0:
            {
                App app = (App) state;
                int count = app.startedCount - 1;
                // An unmatched stop cannot push the counter below zero, which would delay the next
                // foreground change.
                if (count < 0)
                {
                    count = 0;
                }
                app.startedCount = count;
                // With no started activity left, the app counts as background: the parental unlock
                // is dropped and a pending sync is cancelled.
                if (count == 0)
                {
                    SyncManager.inForeground = false;
                    ParentalUtils.unlocked = false;
                    DelayedRunner.removeCallback(SyncManager.syncTask);
                }
                return;
            }
            default:
                return;
        }
    }
}
