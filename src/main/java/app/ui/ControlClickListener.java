/*
 * Handles clicks on the player screen, with variant choosing one of four actions on the owning
 * PlayerActivity: retry playback, finish the activity, seek back to the start, or close the side
 * panel. Each branch checks that the clicked View is non-null before acting.
 */
package app.ui;

import android.view.View;

import androidx.media3.common.Player;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.dalvolix.app.PlayerActivity;

public final class ControlClickListener implements Function1 {
    public final int variant;
    public final PlayerActivity activity;

    public ControlClickListener(PlayerActivity playerActivity, int i) {
        this.variant = i;
        this.activity = playerActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        PlayerActivity playerActivity = this.activity;
        switch (this.variant) {
            case 0:
                int i = PlayerActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter((View) obj, "it");
                // Resetting attempts to 0 before startPlayback(-1L) makes a manual retry begin its
                // count afresh. PlayerRunnable variant 3 passes the same -1L.
                playerActivity.attempts = 0;
                playerActivity.startPlayback(-1L);
                return unit;
            case 1:
                int i2 = PlayerActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter((View) obj, "it");
                playerActivity.finish();
                return unit;
            case 2:
                int i3 = PlayerActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter((View) obj, "it");
                Player player = playerActivity.player;
                // When player is null the seek is skipped, but the resume panel still closes.
                if (player != null) {
                    player.seekTo(0L);
                }
                playerActivity.closeResumePanel();
                return unit;
            default:
                int i4 = PlayerActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter((View) obj, "it");
                // The side panel is closed first, then showControls is called with true.
                playerActivity.closeSidePanel();
                playerActivity.showControls(true);
                return unit;
        }
    }
}
