package app.ui;

import android.view.View;

public final class ForwardClickHandler implements d2.b_2 {
    public final int type;
    public final d2.a_2 task;

    public ForwardClickHandler(d2.a_2 task, int type) {
        this.type = type;
        this.task = task;
    }

    /**
     * Type 0 expects a Boolean and runs task only when it is false. Every other type expects a
     * View and runs task on each call.
     */
    @Override
    public final Object b(Object p0) {
        Object it = (Object) p0;
        switch (type) {
            case 0:
                if (!((Boolean) it).booleanValue()) {
                    task.d();
                }
                return U1.i_2.a;
            case 1:
                it = (View) p0;
                e2.b_2.e(it, "it");
                task.d();
                return U1.i_2.a;
            case 2:
                it = (View) p0;
                e2.b_2.e(it, "it");
                task.d();
                return U1.i_2.a;
            case 3:
                it = (View) p0;
                e2.b_2.e(it, "it");
                task.d();
                return U1.i_2.a;
            default:
                it = (View) p0;
                e2.b_2.e(it, "it");
                task.d();
                return U1.i_2.a;
        }
    }
}
