package app.ui;

import android.view.View;

import androidx.media3.ui.PlayerView;

import kotlin.jvm.internal.Intrinsics;

import com.dalvolix.app.PlayerActivity;

/**
 * The variant picks the action run on the given activity.
 */
public final class PlayerRunnable implements Runnable {
    public final int variant;
    public final PlayerActivity activity;

    public PlayerRunnable(PlayerActivity playerActivity, int i) {
        this.variant = i;
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        PlayerActivity playerActivity = this.activity;
        switch (this.variant) {
            case 0:
                View view = playerActivity.controlsLayout;
                if (view == null) {
                    // A missing view is an error here: the call is followed by throw null.
                    Intrinsics.throwUninitializedPropertyAccessException("controles");
                    throw null;
                }
                // Hides only if the fade finished at alpha 0. If the controls were shown again in
                // the meantime, they stay visible.
                if (view.getAlpha() == 0.0f) {
                    View view2 = playerActivity.controlsLayout;
                    if (view2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("controles");
                        throw null;
                    }
                    view2.setVisibility(8);
                }
                break;
            case 1:
                int i = PlayerActivity.DEFAULT_FLAGS;
                playerActivity.hideControls();
                break;
            case 2:
                int i2 = PlayerActivity.DEFAULT_FLAGS;
                PlayerView videoSurface = playerActivity.videoView;
                if (videoSurface == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("video");
                    throw null;
                }
                videoSurface.setResizeMode(3);
                break;
            case 3:
                int i3 = PlayerActivity.DEFAULT_FLAGS;
                // No restart once the activity is finishing.
                if (!playerActivity.isFinishing()) {
                    playerActivity.startPlayback(-1L);
                }
                break;
            case 4:
                View view3 = playerActivity.noticeText;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("aviso");
                    throw null;
                }
                // Both overlays fade over 300 ms. Their visibility is left as it was.
                view3.animate().alpha(0.0f).setDuration(300L).start();
                View view4 = playerActivity.progressPanel;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gestoBox");
                    throw null;
                }
                view4.animate().alpha(0.0f).setDuration(300L).start();
                break;
            default:
                int i4 = PlayerActivity.DEFAULT_FLAGS;
                playerActivity.closeResumePanel();
                break;
        }
    }
}
