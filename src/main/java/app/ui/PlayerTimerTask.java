/*
 * Runs three self-repeating timers for the player screen, chosen by mode. Mode 0 is a one-second
 * countdown on the next-episode panel, mode 1 a half-second progress tick that offers the next
 * episode near the end of a series episode, and any other mode a periodic save of watch progress.
 * Each run passes itself back to HttpHelper.postDelayed until its stop condition holds.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;
import androidx.media3.exoplayer.ExoPlayer;

public final class PlayerTimerTask implements Runnable {
    public final int mode;
    public final PlayerActivity player;

    public PlayerTimerTask(PlayerActivity playerActivity, int mode) {
        this.mode = mode;
        this.player = playerActivity;
    }

    @Override
    public final void run() {
        PlayerActivity playerActivity = this.player;
        switch (this.mode) {
            case 0:
                View panel = playerActivity.nextEpisodePanel;
                // Without a panel the countdown stops: nothing is decremented and the task is not
                // reposted.
                if (panel != null) {
                    playerActivity.countdownSeconds--;
                    Object tag = panel.getTag();
                    TextView textView = null;
                    // The panel tag may hold its countdown TextView; any other tag only skips the
                    // label update.
                    if (tag instanceof TextView) {
                        textView = (TextView) tag;
                    }
                    if (textView != null) {
                        textView.setText("Começa em " + playerActivity.countdownSeconds + " s");
                    }
                    // Starting at 3, the ticks show 2, 1 and 0 s. At 0 the next episode plays if
                    // one exists, and the countdown is not reposted in either case.
                    if (playerActivity.countdownSeconds <= 0) {
                        Episode nextEpisode = playerActivity.getEpisodeAtOffset(1);
                        if (nextEpisode != null) {
                            playerActivity.playEpisode(nextEpisode);
                            break;
                        } else return;
                    } else {
                        HttpHelper.postDelayed(1000L, this);
                        break;
                    }
                } else return;
            case 1:
                playerActivity.updateProgress();
                ExoPlayer exoPlayer = playerActivity.player;
                // The overlay is offered only for "serie" content with a player present, only
                // while nextEpisodeAutoShown is false, and never while a panel is already open.
                if (exoPlayer != null && Intrinsics.areEqual(playerActivity.contentType, "serie") && !playerActivity.nextEpisodeAutoShown && playerActivity.nextEpisodePanel == null) {
                    long duration = playerActivity.getDuration();
                    if (duration > 0) {
                        long remaining = duration - exoPlayer.getCurrentPosition();
                        // The window is 1 to 30000 ms left: with duration 600000 and position
                        // 580000, the remaining 20000 triggers the overlay.
                        if (1 <= remaining && remaining < 30001) {
                            Episode nextEpisode = playerActivity.getEpisodeAtOffset(1);
                            if (nextEpisode != null) {
                                // Set before showing, so later ticks inside the window do not
                                // offer the overlay again.
                                playerActivity.nextEpisodeAutoShown = true;
                                playerActivity.showNextEpisodeOverlay(nextEpisode, false);
                            }
                        }
                    }
                }
                // Reposted whatever the checks decided, so progress keeps updating every 500 ms.
                HttpHelper.postDelayed(500L, this);
                break;
            default:
                playerActivity.saveProgress(false);
                // Progress is saved every 15000 ms for as long as the task keeps reposting.
                HttpHelper.postDelayed(15000L, this);
                break;
        }
    }

}
