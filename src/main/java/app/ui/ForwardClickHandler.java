/*
 * Adapts a Function0 into a Function1 callback. Type 0 expects a Boolean and runs task only when
 * it is false, while every other type expects a non-null View and runs task unconditionally.
 */
package app.ui;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ForwardClickHandler implements Function1 {
    public final int type;
    public final Function0 task;

    public ForwardClickHandler(Function0 task, int type) {
        this.type = type;
        this.task = task;
    }

    @Override
    public final Object invoke(Object p0) {
        Object it = p0;
        switch (type) {
            case 0:
                // For example, invoke(false) runs task and invoke(true) does nothing. Both return
                // Unit.
                if (!((Boolean) it).booleanValue()) {
                    task.invoke();
                }
                return Unit.INSTANCE;
            case 1:
                // A non-View argument fails this cast with ClassCastException. A null argument
                // passes the cast, and checkNotNullParameter then rejects it before task runs.
                it = (View) p0;
                Intrinsics.checkNotNullParameter(it, "it");
                task.invoke();
                return Unit.INSTANCE;
            case 2:
                it = (View) p0;
                Intrinsics.checkNotNullParameter(it, "it");
                task.invoke();
                return Unit.INSTANCE;
            case 3:
                it = (View) p0;
                Intrinsics.checkNotNullParameter(it, "it");
                task.invoke();
                return Unit.INSTANCE;
            default:
                it = (View) p0;
                Intrinsics.checkNotNullParameter(it, "it");
                task.invoke();
                return Unit.INSTANCE;
        }
    }
}
