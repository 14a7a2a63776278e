package app.tasks;

import A.a_2;
import A.t_2;
import A.u_2;

import s.O_2;
import s.g0_2;

public final class StateUpdater implements v.i_2 {
    public final int kind;
    public final g0_2 config;

    @Override
    public final void b(Object obj) {
        switch (this.kind) {
            case 0:
                u_2 listener = (u_2) obj;
                t_2 pendingFormat = listener.o;
                g0_2 size = this.config;
                // The pending format is rebuilt with size a and b only when one exists and its u
                // is -1. Otherwise listener.o is left untouched.
                if (pendingFormat != null) {
                    s.q_2 format = (s.q_2) pendingFormat.j;
                    if (format.u == -1) {
                        s.p_2 builder = format.a();
                        builder.s = size.a;
                        builder.t = size.b;
                        // The replacement keeps the old i and k values.
                        listener.o = new t_2(new s.q_2(builder), pendingFormat.i, (String) pendingFormat.k);
                    }
                }
                int width = size.a;
                return;
            default:
                ((O_2) obj).q(this.config);
                return;
        }
    }

    public StateUpdater(a_2 context, g0_2 j) {
        this.kind = 0;
        this.config = j;
    }

    public StateUpdater(g0_2 j) {
        this.kind = 1;
        this.config = j;
    }
}
