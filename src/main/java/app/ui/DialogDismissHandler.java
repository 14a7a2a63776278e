/*
 * Click callback for a dialog button: it closes the dialog and then runs the task that was
 * supplied with it.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class DialogDismissHandler implements Function1 {
    public final int mode;
    public final Dialog dialog;
    public final Function0 callback;

    public DialogDismissHandler(Dialog dialog, Function0 task, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.callback = task;
    }

    @Override
    public Object invoke(Object arg) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        Function0 task = this.callback;
        Dialog dialog = this.dialog;
        View view = (View) arg;
        // Both branches do the same work, so every mode value dismisses the dialog first and only
        // then invokes the task.
        switch (mode) {
            case 0:
                // A null view throws here, before the dialog is touched.
                Intrinsics.checkNotNullParameter(view, "it");
                dialog.dismiss();
                task.invoke();
                break;
            default:
                Intrinsics.checkNotNullParameter(view, "it");
                dialog.dismiss();
                task.invoke();
                break;
        }
        return unit;
    }
}
