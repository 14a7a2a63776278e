package app.ui;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.dalvolix.app.MainActivity;

/**
 * Delivers the loaded catalog to resultCallback, but only while the activity is not finishing.
 * Every type value takes the same path.
 */
public final class CatalogDeliveryAction implements Function0 {
    public final int type;
    public final MainActivity activity;
    public final Function1 resultCallback;
    public final CategoryData catalog;

    public CatalogDeliveryAction(MainActivity activity, Function1 resultCallback, CategoryData catalog, int type) {
        this.type = type;
        this.activity = activity;
        this.resultCallback = resultCallback;
        this.catalog = catalog;
    }

    @Override
    public final Object invoke() {
        int i = type;
        Unit unit = Unit.INSTANCE;
        CategoryData catalog = this.catalog;
        Function1 resultCallback = this.resultCallback;
        Activity activity = this.activity;
        switch (i) {
            case 0:
                // This check keeps a result from reaching an activity that is being torn down. invoke()
                // returns the same value whether or not the callback ran.
                if (!activity.isFinishing()) {
                    resultCallback.invoke(catalog);
                }
                break;
            case 1:
                if (!activity.isFinishing()) {
                    resultCallback.invoke(catalog);
                }
                break;
            case 2:
                if (!activity.isFinishing()) {
                    resultCallback.invoke(catalog);
                }
                break;
            default:
                if (!activity.isFinishing()) {
                    resultCallback.invoke(catalog);
                }
                break;
        }

        return unit;
    }
}
