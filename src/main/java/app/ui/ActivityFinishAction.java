package app.ui;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.dalvolix.app.MainActivity;

/**
 * Delivers the stored credential to resultCallback, but only while the activity is not finishing.
 * Every type value takes the same path.
 */
public final class ActivityFinishAction implements Function0 {
    public final int type;
    public final MainActivity activity;
    public final Function1 resultCallback;
    public final CategoryData credential;

    public ActivityFinishAction(MainActivity activity, Function1 resultCallback, CategoryData credential, int type) {
        this.type = type;
        this.activity = activity;
        this.resultCallback = resultCallback;
        this.credential = credential;
    }

    @Override
    public final Object invoke() {
        int i = type;
        Unit unit = Unit.INSTANCE;
        CategoryData credential = this.credential;
        Function1 resultCallback = this.resultCallback;
        Activity activity = this.activity;
        switch (i) {
            case 0:
                int flags = MainActivity.DEFAULT_FLAGS;
                // This check keeps a result from reaching an activity that is being torn down. invoke()
                // returns the same value whether or not the callback ran.
                if (!activity.isFinishing()) {
                    resultCallback.invoke(credential);
                }
                break;
            case 1:
                int flags2 = MainActivity.DEFAULT_FLAGS;
                if (!activity.isFinishing()) {
                    resultCallback.invoke(credential);
                }
                break;
            case 2:
                int flags3 = MainActivity.DEFAULT_FLAGS;
                if (!activity.isFinishing()) {
                    resultCallback.invoke(credential);
                }
                break;
            default:
                int flags4 = MainActivity.DEFAULT_FLAGS;
                if (!activity.isFinishing()) {
                    resultCallback.invoke(credential);
                }
                break;
        }

        return unit;
    }
}
