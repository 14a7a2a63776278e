/*
 * Forwards a view click to a Function1 callback so that a Kotlin lambda can serve as an Android
 * OnClickListener; type only picks the switch branch, and every branch invokes the same callback.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ClickForwarder implements View.OnClickListener {
    /**
     * Values other than 0 to 3 fall into the default branch. The value does not change what
     * reaches the callback.
     */
    public final int type;
    public final Function1 callback;

    public ClickForwarder(Function1 callback, int type) {
        this.type = type;
        this.callback = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Every type forwards the clicked view to callback. Only the default branch first passes
        // view to Intrinsics.checkNotNull.
        switch (type) {
            case 0:
                callback.invoke(view);
                break;
            case 1:
                callback.invoke(view);
                break;
            case 2:
                callback.invoke(view);
                break;
            case 3:
                callback.invoke(view);
                break;
            default:
                Intrinsics.checkNotNull(view);
                callback.invoke(view);
                break;
        }
    }
}
