/*
 * Wraps a player control action for click handling: it runs the action and then has the activity
 * schedule hiding its controls.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class PlayerClickHandler implements Function1 {
    public final int mode;
    public final Function0 onAction;
    public final PlayerActivity activity;

    public PlayerClickHandler(Function0 onAction, PlayerActivity activity, int mode) {
        this.mode = mode;
        this.onAction = onAction;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        PlayerActivity playerActivity = this.activity;
        Function0 task = this.onAction;
        View view = (View) obj;
        Intrinsics.checkNotNullParameter(view, "it");
        // The action runs first and the hide is scheduled after it, so each click goes through
        // both steps in that order.
        task.invoke();
        playerActivity.scheduleHideControls();
        return unit;
    }
}
