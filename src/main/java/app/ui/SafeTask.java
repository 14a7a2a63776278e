/*
 * Runnable wrapper around a Function0. With type 0 any Throwable from the task is caught and
 * logged as a warning, so the failure does not reach the caller of run. Other types let exceptions
 * propagate.
 */
package app.ui;

import android.util.Log;

import kotlin.jvm.functions.Function0;

public final class SafeTask implements Runnable {
    public final int type;
    public final Function0 task;

    public SafeTask(Function0 task, int type) {
        this.type = type;
        this.task = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Function0 task = this.task;
        switch (type) {
            case 0:
                try {
                    task.invoke();
                    break;
                } catch (Throwable e) {
                    Log.w("DalvoLix", "tarefa", e);
                    break;
                }
            default:
                task.invoke();
                break;
        }
    }
}
