/*
 * Lets the editor action of a text field, such as pressing done on the keyboard, close a dialog
 * and then run a follow-up task.
 */
package app.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class EditorActionDismisser implements TextView.OnEditorActionListener {
    /**
     * Holding the dialog through an ObjectRef lets it be set after this listener is created. While
     * the element is still null, the dismiss is skipped and the task runs anyway.
     */
    public final Ref.ObjectRef dialogRef;
    public final Function0 task;

    public EditorActionDismisser(Ref.ObjectRef dialogRef, RecoverPasswordTask task) {
        this.dialogRef = dialogRef;
        this.task = task;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        Dialog dialog = (Dialog) dialogRef.element;
        if (dialog != null) {
            dialog.dismiss();
        }
        task.invoke();
        // Returning true reports the action as handled for every actionId.
        return true;
    }
}
