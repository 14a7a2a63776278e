package app.ui;

import android.widget.TextView;

import e2.b_2;

import java.util.List;

/**
 * Bound to one channel and one screen. Every callback except u is a no-op.
 */
public final class PlayerErrorListener implements s.O_2 {
    public final LiveTvScreen screen;
    public final MediaItem channel;

    public PlayerErrorListener(LiveTvScreen liveTvScreen, MediaItem mediaItem) {
        this.screen = liveTvScreen;
        this.channel = mediaItem;
    }

    @Override
    public final void A(s.K_2 error) {
    }

    @Override
    public final void B(int i, boolean flag) {
    }

    @Override
    public final void C(float value) {
    }

    @Override
    public final void D(boolean flag) {
    }

    @Override
    public final void E(s.N_2 value) {
    }

    @Override
    public final void H(int first, int second) {
    }

    @Override
    public final void I(int i) {
    }

    @Override
    public final void J(s.d0_2 value) {
    }

    @Override
    public final void K(int i, s.P_2 before, s.P_2 after) {
    }

    @Override
    public final void L(boolean flag) {
    }

    @Override
    public final void M(s.C_2 value, int i) {
    }

    @Override
    public final void a(int i) {
    }

    @Override
    public final void b(s.M_2 value) {
    }

    @Override
    public final void c(s.L_2 value) {
    }

    @Override
    public final void d(int i) {
    }

    @Override
    public final void e(boolean flag) {
    }

    @Override
    public final void h(int i) {
    }

    @Override
    public final void i(s.H_2 value) {
    }

    @Override
    public final void j() {
    }

    @Override
    public final void o(boolean flag) {
    }

    @Override
    public final void p(u.c_2 value) {
    }

    @Override
    public final void q(s.g0_2 value) {
    }

    @Override
    public final void r(s.F_2 value) {
    }

    @Override
    public final void s(List list) {
    }

    /**
     * Replaces the screen's name text with the channel name plus a second line saying the channel
     * did not open. A null nameView ends in a throw.
     */
    @Override
    public final void u(s.K_2 error) {
        b_2.e(error, "e");
        TextView textView = this.screen.nameView;
        if (textView != null) {
            textView.setText(this.channel.name + "\n(o canal não abriu agora)");
        } else {
            b_2.g("pNome");
            throw null;
        }
    }

    @Override
    public final void x(s.b0_2 value) {
    }

    @Override
    public final void z(int i, boolean flag) {
    }
}
