package app.ui;

import java.util.concurrent.Callable;

/**
 * kind 0 fetches user info using the three strings. Any other kind wraps second and third and
 * submits them to the executor held in first.
 */
public final class CallableTask implements Callable {
 public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public CallableTask(Object obj, Object obj1, Object obj2, int i1) { kind = i1; first = obj; second = obj1; third = obj2; }

@Override
public final Object call() {
        switch (kind) {
 case 0:
        return CatalogRepository.getUserInfo((String) first, (String) second, (String) third);

            default: {
        // Envia a tarefa ao executor do objeto recebido
        y1.e_2 executor = (y1.e_2) first;
        B.u_2 task = new B.u_2((Callable) second, (s.e_2) third, 18);
        return executor.i.submit(task);
            }
        }
        }
        }
