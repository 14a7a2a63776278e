package app.ui;

import android.app.Activity;

import com.dalvolix.app.MainActivity;

/**
 * Delivers the stored credential to resultCallback, but only while the activity is not finishing.
 * Every type value takes the same path.
 */
public final class ActivityFinishAction implements d2.a_2 {
    public final int type;
    public final MainActivity activity;
    public final d2.b_2 resultCallback;
    public final CategoryData credential;

    public ActivityFinishAction(MainActivity activity, d2.b_2 resultCallback, CategoryData credential, int type) {
        this.type = type;
        this.activity = activity;
        this.resultCallback = resultCallback;
        this.credential = credential;
    }

    @Override // d2.a_2
    public final Object d() {
        int i = type;
        U1.i_2 onSuccess = U1.i_2.a;
        CategoryData credential = this.credential;
        d2.b_2 resultCallback = this.resultCallback;
        Activity activity = this.activity;
        switch (i) {
            case 0:
                int flags = MainActivity.DEFAULT_FLAGS;
                // This check keeps a result from reaching an activity that is being torn down. d()
                // returns the same value whether or not the callback ran.
                if (!activity.isFinishing()) {
                    resultCallback.b(credential);
                }
                break;
            case 1:
                int flags2 = MainActivity.DEFAULT_FLAGS;
                if (!activity.isFinishing()) {
                    resultCallback.b(credential);
                }
                break;
            case 2:
                int flags3 = MainActivity.DEFAULT_FLAGS;
                if (!activity.isFinishing()) {
                    resultCallback.b(credential);
                }
                break;
            default:
                int flags4 = MainActivity.DEFAULT_FLAGS;
                if (!activity.isFinishing()) {
                    resultCallback.b(credential);
                }
                break;
        }

        return onSuccess;
    }
}
