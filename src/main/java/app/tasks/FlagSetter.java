package app.tasks;

import A.a_2;
import A.u_2;

import s.O_2;
import s.P_2;

public final class FlagSetter implements v.i_2 {

    public final int kind;
    public final int value;

    public FlagSetter(int value) {
        this.kind = 1;
        this.value = value;
    }

    @Override  // v.i_2
    public final void b(Object obj) {
        switch (this.kind) {
            case 0: {
                u_2 listener = (u_2) obj;
                int value = this.value;
                // Only value 1 sets u. Nothing here clears u, so it stays true after later values.
                if (value == 1) {
                    listener.u = true;
                }
                listener.k = value;
                return;
            }
            default:
                ((O_2) obj).I(this.value);
                return;
        }
    }

    /**
     * context, previous and next are ignored.
     */
    public FlagSetter(a_2 context, int value, P_2 previous, P_2 next) {
        this.kind = 0;
        this.value = value;
    }
}
