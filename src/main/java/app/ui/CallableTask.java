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

    public CallableTask(Object first, Object second, Object third, int kind) { this.kind = kind; this.first = first; this.second = second; this.third = third; }

@Override
public final Object call() {
        switch (kind) {
 case 0:
        return CatalogRepository.taskValidateLogin((String) first, (String) second, (String) third);

        }
        return null;
        }
        }
