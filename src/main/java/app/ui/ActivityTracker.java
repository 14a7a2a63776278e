/*
 * Counts the app's started activities to tell when it comes to the foreground and when it leaves
 * it, and starts or cancels the SyncManager notifier at each of those two transitions. It also
 * keeps non-player screens on non-TV devices in portrait and keeps a weak reference to the latest
 * resumed activity for SyncManager. The only constructor sets mode 0, so every callback runs its
 * mode 0 branch or does nothing.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.dalvolix.app.App;
import com.dalvolix.app.PlayerActivity;

import app.parental.ParentalUtils;

import java.lang.ref.WeakReference;

/**
 * Mode 0 tracks the app's foreground state.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks
{
    /**
     * 0 follows the app's foreground state; the constructor fixes the value.
     */
    public final int mode;
    /**
     * Holds the App in mode 0.
     */
    public final Object state;


    public ActivityTracker(App app)
    {
        mode = 0;
        state = app;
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
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                return;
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
                // A weak reference lets the resumed activity be garbage collected after it is
                // destroyed, even though SyncManager still holds the reference.
                SyncManager.contextRef = new WeakReference<>(activity);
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
                // Only the change from 0 to 1 counts as entering the foreground. Later starts just
                // raise the counter.
                if (++((App) state).startedActivityCount == 1)
                {
                    SyncManager.ready = true;
                    SyncRunnable task = SyncManager.notifier;
                    // Any pending notifier is removed before it is posted again with a delay of
                    // 300, so a quick stop and start does not leave two queued.
                    HttpHelper.removeCallback(task);
                    HttpHelper.postDelayed(300L, task);
                }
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
                int count = app.startedActivityCount - 1;
                // An unmatched stop would take the count below zero: for example, 0 minus 1 gives
                // -1, which is clamped back to 0.
                if (count < 0)
                {
                    count = 0;
                }
                app.startedActivityCount = count;
                // Leaving the foreground clears the ready flag, locks parental control again and
                // cancels the pending notifier.
                if (count == 0)
                {
                    SyncManager.ready = false;
                    ParentalUtils.unlocked = false;
                    HttpHelper.removeCallback(SyncManager.notifier);
                }
                return;
            }
        }
    }
}
