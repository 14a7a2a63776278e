package app.tasks;

import A.a_2;
import A.u_2;

import G.D_2;
import G.E_2;

import J.Y_2;
import J.y_2;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.A_2;
import com.google.firebase.messaging.x_2;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;

import p1.I;
import p1.a0_2;

import s.F_2;
import s.H_2;
import s.K_2;
import s.O_2;
import s.X;
import s.b0_2;

import z.z_2;

/**
 * Each kind makes this class act as a different single-purpose callback, and target is cast to the
 * type that branch expects. A kind paired with a target of another type fails with
 * ClassCastException.
 */
public final class SwitchHandler implements v.i_2, D_2, M.o_2, O0.b_2, N0.h_2, Q.f_2, n1.h_2, n1.a_2, n1.d_2, o1.e_2, v.c_2 {
    // Selects which of the merged behaviours this instance performs.
    public final int kind;
    public final Object target;

    public SwitchHandler() {
        this.kind = 13;
        this.target = "todos";
    }

    /**
     * Returns 1 when the codec's MIME matches the format's MIME or the value from E_2.b, and c
     * accepts the format; otherwise returns 0. Kind is not consulted.
     */
    @Override
    public int a(Object obj) {
        G.n_2 codecInfo = (G.n_2) obj;
        s.q_2 format = (s.q_2) this.target;
        String formatMime = format.n;
        String codecMime = codecInfo.b;
        // codecInfo.b must be non-null. A null format MIME only fails the first comparison.
        boolean mimeMatches = codecMime.equals(formatMime) || codecMime.equals(E_2.b(format));
        return mimeMatches && codecInfo.c(format, false) ? 1 : 0;
    }

    /**
     * Kind 11 consumes cursor rows. Every other kind returns obj unchanged, and obj must be a
     * k0.r_2.
     */
    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 11: {
                Cursor cursor = (Cursor) obj;
                N0.j_2 store = (N0.j_2) this.target;
                // Rows come from the GROUP BY query in e kind 8 as (count, transport_name). Each
                // group is recorded as MESSAGE_TOO_OLD before those events are deleted.
                while (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    String transportName = cursor.getString(1);
                    store.e(count, J0.c_2.MESSAGE_TOO_OLD, transportName);
                }
                return null;
            }
            default: {
                k0.r_2 result = (k0.r_2) obj;
                return result;
            }
        }
    }

    /**
     * Kinds 0 to 2 write into a u_2. Kinds 22 to 26 call an O_2 method with the target, and any
     * other kind passes the target to s, so it must be a List.
     */
    @Override
    public void b(Object obj) {
        switch (this.kind) {
            case 0:
                ((u_2) obj).n = (K_2) this.target;
                return;
            case 1: {
                u_2 listener = (u_2) obj;
                int x = listener.x;
                z.g_2 counters = (z.g_2) this.target;
                // Adds to x and y rather than overwriting them, so each call accumulates
                // counters.g and counters.e again.
                listener.x = x + counters.g;
                listener.y += counters.e;
                return;
            }
            case 2: {
                u_2 listener = (u_2) obj;
                listener.v_3 = ((y_2) this.target).a;
                return;
            }
            case 22:
                ((O_2) obj).r((F_2) this.target);
                return;
            case 23:
                ((O_2) obj).x((b0_2) this.target);
                return;
            case 24:
                ((O_2) obj).p((u.c_2) this.target);
                return;
            case 25:
                ((O_2) obj).r(((z_2) this.target).a.O);
                return;
            case 26:
                ((O_2) obj).i((H_2) this.target);
                return;
            default:
                ((O_2) obj).s((List) this.target);
                return;
        }
    }

    /**
     * The multiplication comes before the division, so position times seeker.e must fit in a long.
     * Example: position 2,000,000 with e = 44,100 gives 88,200, which is passed on with the bounds
     * 0 and seeker.j - 1.
     */
    @Override
    public long c(long position) {
        Q.u_2 seeker = (Q.u_2) this.target;
        return v.w_2.k(position * seeker.e / 1000000L, 0L, seeker.j - 1L);
    }

    @Override
    public void d(Object obj) {
        n0.a_2 cue = (n0.a_2) obj;
        switch (this.kind) {
            case 19: {
                n0.h_2 parser = (n0.h_2) this.target;
                long startTime = cue.b;
                I cues = cue.a;
                byte[] encoded = X0.g_2.x(cue.c, cues);
                n0.g_2 sample = new n0.g_2(startTime, encoded);
                parser.d.add(sample);
                long outputStart = parser.k;
                // Every cue is added to parser.d. A cue is passed to parser.b only when parser.k
                // is -9223372036854775807 or the cue starts at or after parser.k.
                if (outputStart == -9223372036854775807L || cue.b >= outputStart) {
                    parser.b(sample);
                }
                return;
            }
            default:
                ((p1.F_2) this.target).a(cue);
                return;
        }
    }

    @Override
    public Object e() {
        Object owner = this.target;
        switch (this.kind) {
            case 7: {
                N0.j_2 store = (N0.j_2) owner;
                com.google.firebase.messaging.u_2 counters = new com.google.firebase.messaging.u_2(3);
                HashMap map = new HashMap<>();
                SQLiteDatabase database = store.a();
                // If anything throws before setTransactionSuccessful, endTransaction in finally
                // rolls the transaction back.
                database.beginTransaction();
                J0.a_2 metrics;
                try {
                    metrics = (J0.a_2) N0.j_2.h(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            new String[0]), new L0.a_2(store, map, counters, 3));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return metrics;
            }
            case 8: {
                N0.j_2 store = (N0.j_2) owner;
                // Example: if j.a() gives 1,000,000 and l.d is 600,000, the cutoff is 400,000.
                // Events with timestamp_ms below 400,000 are counted and then deleted.
                long cutoff = store.j.a() - store.l.d;
                SQLiteDatabase database = store.a();
                database.beginTransaction();
                int deleted;
                try {
                    String[] args = {String.valueOf(cutoff)};
                    // Counting runs before the delete with the same argument in one transaction,
                    // so the recorded per-transport counts cover exactly the removed rows.
                    N0.j_2.h(database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                            args), new SwitchHandler(11, store));
                    deleted = database.delete("events", "timestamp_ms < ?", args);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // This is the number of deleted event rows.
                return deleted;
            }
            case 9: {
                N0.j_2 store = (N0.j_2) ((M0.k_2) owner).i;
                SQLiteDatabase database = store.a();
                database.beginTransaction();
                try {
                    // The clear and the timestamp update commit together or not at all.
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.j.a())
                            .execute();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return null;
            }
            default: {
                M0.m_2 uploader = (M0.m_2) owner;
                for (G0.i_2 context : (Iterable<G0.i_2>) ((N0.j_2) uploader.b).c(new Y_2(5))) {
                    uploader.c.a(context, 1, false);
                }
                return null;
            }
        }
    }

    /**
     * Unwraps a finished task. An unfinished task throws IllegalStateException and a cancelled one
     * throws CancellationException. An IOException failure is rethrown as is, and any other
     * failure is wrapped in n1.g_2.
     */
    @Override
    public Object f(n1.i_2 task) throws IOException {
        n1.p_2 result = (n1.p_2) task;
        Object value;
        synchronized (result.a) {
            if (!result.c) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (result.d) {
                throw new CancellationException("Task is already canceled.");
            }
            if (IOException.class.isInstance(result.f)) {
                throw IOException.class.cast(result.f);
            }
            Exception failure = result.f;
            if (failure != null) {
                throw new n1.g_2(failure);
            }
            value = result.e;
        }
        Bundle bundle = (Bundle) value;
        // A null bundle is reported as SERVICE_NOT_AVAILABLE.
        if (bundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // registration_id wins, then unregistered. Otherwise the error value is thrown, with "RST"
        // mapped to INSTANCE_ID_RESET. A bundle with none of the three keys is logged and reported
        // as SERVICE_NOT_AVAILABLE.
        String token = bundle.getString("registration_id");
        if (token == null) {
            token = bundle.getString("unregistered");
            if (token == null) {
                String error = bundle.getString("error");
                if ("RST".equals(error)) {
                    throw new IOException("INSTANCE_ID_RESET");
                }
                if (error != null) {
                    throw new IOException(error);
                }
                Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return token;
    }

    @Override
    public n1.p_2 g(Object obj) {
        String topic = (String) this.target;
        A_2 subscriber = (A_2) obj;
        x_2 operation = new x_2("S", topic);
        com.google.firebase.messaging.y_2 store = subscriber.h;
        // The operation is recorded in store.b under the store's lock before it is queued with
        // subscriber.a and h runs.
        synchronized (store) {
            store.b.a(operation.c);
        }
        n1.j_2 completion = new n1.j_2();
        subscriber.a(operation, completion);
        n1.p_2 resultTask = completion.a;
        subscriber.h();
        return resultTask;
    }

    /**
     * Adds one M.h_2 per track, for indexes 0 to group.a - 1. support must hold at least group.a
     * entries, or an ArrayIndexOutOfBoundsException follows.
     */
    @Override
    public a0_2 h(int rendererIndex, X group, int[] support) {
        p1.F_2 builder = I.h();
        for (int index = 0; index < group.a; index++) {
            int trackSupport = support[index];
            M.k_2 parameters = (M.k_2) this.target;
            builder.a(new M.h_2(rendererIndex, group, index, parameters, trackSupport));
        }
        return builder.h();
    }

    /**
     * Kind 15 passes the intent on and kind 16 completes b with null. Any other kind cancels the
     * future without interrupting it if it is already running.
     */
    @Override
    public void o(n1.i_2 task) {
        switch (this.kind) {
            case 15:
                com.google.firebase.messaging.D_2.b((Intent) this.target);
                return;
            case 16:
                ((com.google.firebase.messaging.F_2) this.target).b.c(null);
                return;
            default:
                ((ScheduledFuture) this.target).cancel(false);
                return;
        }
    }

    public SwitchHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Only data is kept and kind is fixed at 2. context, info, error and canceled are ignored.
     */
    public SwitchHandler(a_2 context, J.t_2 info, y_2 data, IOException error, boolean canceled) {
        this.kind = 2;
        this.target = data;
    }

    /**
     * context is ignored.
     */
    public SwitchHandler(a_2 context, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
