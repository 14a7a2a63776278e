package app.tasks;

import A.a_2;

import J.A_2;
import J.Y_2;
import J.o0_2;

import android.graphics.Bitmap;

import java.io.IOException;

import p1.I;

import s.J_2;

/**
 * kind only affects apply. b ignores every event, a does nothing, and d calls a() on the C.o_2 it
 * receives.
 */
public final class BitmapLoader implements v.i_2, v.c_2, C.q_2, o1.e_2 {
    public final int kind;

    @Override
    public void d(Object obj) {
        ((C.o_2) obj).a();
    }

    @Override
    public void a() {
    }

    @Override
    public void b(Object obj) {
        // None of these listener events needs handling here.
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
        }
    }

    /**
     * Both decode failures become F.d_2. A J_2 failure reports the array length and i.
     */
    public static Bitmap decodeImage(byte[] bArr, int i) throws F.d_2 {
        try {
            return android.support.v4.media.session.b_2.v(bArr, i);
        } catch (J_2 e3) {
            throw new F.d_2("Could not decode image data with BitmapFactory. (data.length = " + bArr.length + ", input length = " + i + ")", e3);
        } catch (IOException e) {
            throw new F.d_2(e);
        }
    }

    /**
     * Kind 26 calls u() on the session first, then reads Q. Kind 28 returns the simple class name
     * of f(). Other kinds read tracks from f() of an A_2.
     */
    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 26:
                D.s_2 session = (D.s_2) obj;
                session.u();
                o0_2 tracks = session.Q;
                Y_2 filter = new Y_2(1);
                return I.i(p1.r_2.s(tracks.b, filter));
            case 28:
                return ((Q.o_2) obj).f().getClass().getSimpleName();
            default:
                o0_2 playerTracks = ((A_2) obj).f();
                Y_2 playerFilter = new Y_2(1);
                return I.i(p1.r_2.s(playerTracks.b, playerFilter));
        }
    }

    /**
     * This constructor and the other context ones ignore their extra arguments. Kind is either
     * fixed or taken from i.
     */
    public BitmapLoader(a_2 context, int i) {
        this.kind = 2;
    }

    public BitmapLoader(int i) {
        this.kind = i;
    }

    public BitmapLoader(a_2 context, int i, long j, long k) {
        this.kind = 0;
    }

    public BitmapLoader(a_2 context, boolean z) {
        this.kind = 19;
    }

    public BitmapLoader(a_2 context, Object obj, int i) {
        this.kind = i;
    }
}
