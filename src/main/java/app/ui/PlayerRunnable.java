/*
 * Posts deferred work to the player screen, with variant choosing one of six actions on
 * PlayerActivity: remove faded controls, hide the controls, set the video resize mode, restart
 * playback, fade out the notice and gesture views, or close the resume panel. Each view it touches
 * must already be assigned, or Kotlin's uninitialized-property exception is thrown with that
 * property's name.
 */
package app.ui;

import android.view.View;

import androidx.media3.ui.PlayerView;

import kotlin.jvm.internal.Intrinsics;

import com.dalvolix.app.PlayerActivity;

public final class PlayerRunnable implements Runnable {
    public final int variant;
    public final PlayerActivity activity;

    public PlayerRunnable(PlayerActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PlayerActivity playerActivity = this.activity;
        switch (this.variant) {
            case 0:
                View controls = playerActivity.controlsLayout;
                if (controls == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controles");
                    throw null;
                }
                // The controls are removed from layout only if their alpha is exactly 0. A fade
                // that was reversed before this ran leaves them visible.
                if (controls.getAlpha() == 0.0f) {
                    View faded = playerActivity.controlsLayout;
                    if (faded == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("controles");
                        throw null;
                    }
                    faded.setVisibility(View.GONE);
                }
                break;
            case 1:
                playerActivity.hideControls();
                break;
            case 2:
                PlayerView videoSurface = playerActivity.videoView;
                if (videoSurface == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("video");
                    throw null;
                }
                // LayoutChangeListener posts this variant after each size change of the video
                // view, so resize mode 3 is reapplied to the PlayerView.
                videoSurface.setResizeMode(3);
                break;
            case 3:
                // The restart is skipped once the activity is finishing, so a delayed retry cannot
                // start playback on a screen that is closing.
                if (!playerActivity.isFinishing()) {
                    playerActivity.startPlayback(-1L);
                }
                break;
            case 4:
                View notice = playerActivity.noticeText;
                if (notice == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("aviso");
                    throw null;
                }
                // Both views fade to transparent over 300 ms but keep their visibility, unlike the
                // controls in variant 0.
                notice.animate().alpha(0.0f).setDuration(300L).start();
                View gesturePanel = playerActivity.gesturePanel;
                if (gesturePanel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gestoBox");
                    throw null;
                }
                gesturePanel.animate().alpha(0.0f).setDuration(300L).start();
                break;
            // Every variant above 4 closes the resume panel.
            default:
                playerActivity.closeResumePanel();
                break;
        }
    }
}
