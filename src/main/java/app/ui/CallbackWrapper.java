package app.ui;

import android.content.SharedPreferences;

import app.parental.ParentalUtils;

/**
 * Runs action after an optional parental change. Kinds 1 and 2 unlock first. Kinds 0 and 3 run it
 * unchanged. Any other kind resets the PIN.
 */
public final class CallbackWrapper implements d2.a_2 {
    public final int kind;
    public final d2.a_2 action;

    public CallbackWrapper(d2.a_2 task, int i) {
        kind = i;
        action = task;}

@Override
    public final Object d() {
        switch (kind) {
            case 0: {
                action.d();
    return U1.i_2.a;}

            case 1: {
                d2.a_2 task = action;
    ParentalUtils.unlocked = true;
                task.d();
                return U1.i_2.a;}

            case 2: {
                d2.a_2 task = action;
    ParentalUtils.unlocked = true;
                task.d();
                return U1.i_2.a;}

            case 3: {
                action.d();
    return U1.i_2.a;}

            default: {
                // Remove o PIN e bloqueia o controle parental de novo
                d2.a_2 task = action;
    SharedPreferences sp = ViewFactory.p;

// The PIN is emptied and the lock restored before action runs, so action sees the reset state.
sp.edit().putString("pin", "").apply();
ParentalUtils.unlocked = false;
HttpHelper.runInBackground(new SimpleTask(8));
                          task.d();
                return U1.i_2.a;}

            }
            }
}
