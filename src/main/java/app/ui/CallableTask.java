package app.ui;

import java.util.concurrent.Callable;

/**
 * kind 0 fetches user info using the three strings: first is the server, second the user
 * and third the password.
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
        return CatalogRepository.taskValidateLogin((String) first, (String) second, (String) third);

        }
        return null;
        }
        }
