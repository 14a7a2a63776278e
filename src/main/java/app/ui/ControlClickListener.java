package app.ui;

import android.view.View;

import com.dalvolix.app.PlayerActivity;

/**
 * Variant 0 retries, 1 finishes, 2 is a player action and closes the resume panel, and the default
 * closes the side panel and shows the controls.
 */
public final class ControlClickListener implements d2.b_2 {
    public final int variant;
    public final PlayerActivity activity;

    public ControlClickListener(PlayerActivity playerActivity, int i) {
        this.variant = i;
        this.activity = playerActivity;
    }

    @Override
    public final Object b(Object obj) {
        U1.i_2 unit = U1.i_2.a;
        PlayerActivity playerActivity = this.activity;
        switch (this.variant) {
            case 0:
                int i = PlayerActivity.DEFAULT_FLAGS;
                e2.b_2.e((View) obj, "it");
                // The attempt counter is reset before a manual restart, so counting starts from 0.
                playerActivity.attempts = 0;
                playerActivity.startPlayback(-1L);
                return unit;
            case 1:
                int i2 = PlayerActivity.DEFAULT_FLAGS;
                e2.b_2.e((View) obj, "it");
                playerActivity.finish();
                return unit;
            case 2:
                int i3 = PlayerActivity.DEFAULT_FLAGS;
                e2.b_2.e((View) obj, "it");
                W.d_2 player = playerActivity.player;
                if (player != null) {
                    // Runs only when a player exists. The resume panel closes either way.
                    player.l(5, 0L);
                }
                playerActivity.closeResumePanel();
                return unit;
            default:
                int i4 = PlayerActivity.DEFAULT_FLAGS;
                e2.b_2.e((View) obj, "it");
                playerActivity.closeSidePanel();
                playerActivity.showControls(true);
                return unit;
        }
    }
}
