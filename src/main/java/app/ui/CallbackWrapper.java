/*
 * Wraps a callback so that, depending on kind, running it first changes the parental-control lock:
 * kinds 1 and 2 set ParentalUtils.unlocked to true first, kinds 0 and 3 just run it, and any other
 * kind clears the saved PIN and locks again.
 */
package app.ui;

import android.content.SharedPreferences;

import app.parental.ParentalUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackWrapper implements Function0 {
    public final int kind;
    public final Function0 action;

    public CallbackWrapper(Function0 action, int kind) {
        this.kind = kind;
        this.action = action;}

@Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                action.invoke();
    return Unit.INSTANCE;}

            case 1: {
                Function0 task = action;
    ParentalUtils.unlocked = true;
                task.invoke();
                return Unit.INSTANCE;}

            case 2: {
                Function0 task = action;
    ParentalUtils.unlocked = true;
                task.invoke();
                return Unit.INSTANCE;}

            case 3: {
                action.invoke();
    return Unit.INSTANCE;}

            // Any kind above 3 lands here: the PIN preference is overwritten and the lock restored
            // before ActionTask(8) is queued in the background and the callback runs.
            default: {
                // Remove o PIN e bloqueia o controle parental de novo
                Function0 task = action;
    SharedPreferences sp = ViewFactory.prefs;

sp.edit().putString("pin", "").apply();
ParentalUtils.unlocked = false;
HttpHelper.runInBackground(new ActionTask(8));
                          task.invoke();
                return Unit.INSTANCE;}

            }
            }
}
