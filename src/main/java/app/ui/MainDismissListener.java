/*
 * When a dialog on the main screen is dismissed, alertShown is cleared and ActivityAction mode 0
 * is scheduled 800 ms later.
 */
package app.ui;

import android.content.DialogInterface;

import com.dalvolix.app.MainActivity;

public final class MainDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public MainDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        // Reset before scheduling, so the flag is already false when ActivityAction runs.
        mainActivity.alertShown = false;
        HttpHelper.postDelayed(800L, new ActivityAction(mainActivity, 0));
    }
}
