package app.tasks;

import A.a_2;

/**
 * b ignores every event. i returns value whatever the container is.
 */
public final class ValueHolder implements v.i_2, x1.c_2 {
    public final Object value;

    @Override
    public void b(Object obj) {
    }

    @Override
    public Object i(com.google.firebase.messaging.u_2 container) {
        return this.value;
    }

    /**
     * context and j are ignored.
     */
    public ValueHolder(a_2 context, Object i, long j) {
        this.value = i;
    }

    public ValueHolder(Object i) {
        this.value = i;
    }
}
