/*
 * Runnable that calls back into the main activity: action 0 only shows alerts, while any other
 * action value shows alerts first and then checks for an update.
 */
package app.ui;

import com.dalvolix.app.MainActivity;

public final class ActivityAction implements Runnable {

    public final int action;

    public final MainActivity activity;

    public ActivityAction(MainActivity activity, int action) {

        super();

        this.action = action;

        this.activity = activity;

    }

    @Override
    public final void run() {

        MainActivity target = activity;

        switch (action) {

            case 0:


                target.showAlerts();

                return;

            default:


                target.showAlerts();

                target.checkUpdate();

                return;

        }

    }

}
