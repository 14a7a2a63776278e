package app.ui;

import android.util.Log;

public final class SafeTask implements Runnable {
    public final int type;
    public final d2.a_2 task;

    public SafeTask(d2.a_2 task, int type) {
        this.type = type;
        this.task = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        d2.a_2 task = this.task;
        switch (type) {
            // Type 0 logs any Throwable from the task and swallows it, so nothing escapes run().
            // Other types let it propagate.
            case 0:
                try {
                    task.d();
                    break;
                } catch (Throwable th) {
                    Log.w("DalvoLix", "tarefa", th);
                    break;
                }
            default:
                task.d();
                break;
        }
    }
}
