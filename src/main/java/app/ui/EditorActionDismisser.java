package app.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionDismisser implements TextView.OnEditorActionListener {
    public final e2.g_2 dialogRef;
    public final d2.a_2 task;

    public EditorActionDismisser(e2.g_2 referenciaAnuncio, DetailLoader task) {
        this.dialogRef = referenciaAnuncio;
        this.task = task;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textLoading, int i, KeyEvent keyEvent) {
        Dialog dialog = (Dialog) dialogRef.j;
        if (dialog != null) {
            dialog.dismiss();
        }
        task.d();
        return true;
    }
}
