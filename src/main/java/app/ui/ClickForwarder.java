package app.ui;

import android.view.View;

public final class ClickForwarder implements View.OnClickListener {
    public final int type;
    public final d2.b_2 callback;

    public ClickForwarder(d2.b_2 callback, int type) {
        this.type = type;
        this.callback = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Every type forwards the clicked view to callback. Only the default branch first passes
        // view to e2.b_2.b.
        switch (type) {
            case 0:
                callback.b(view);
                break;
            case 1:
                callback.b(view);
                break;
            case 2:
                callback.b(view);
                break;
            case 3:
                callback.b(view);
                break;
            default:
                e2.b_2.b(view);
                callback.b(view);
                break;
        }
    }
}
