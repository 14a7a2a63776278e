/*
 * Reacts to layout changes according to variant. Only variant 0 does anything; any other variant
 * returns without effect. For variant 0 the target must be a PlayerActivity, and a real size
 * change posts PlayerRunnable variant 2 onto the video view, which reapplies its resize mode after
 * the layout pass.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int variant;
    public final Object target;

    public LayoutChangeListener(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Object target = this.target;
        switch (this.variant) {
            case 0:
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                // Only changes in width or height count. A pure move, such as from 0,0,100,50 to
                // 10,10,110,60, keeps both sizes and is ignored.
                if (width != oldWidth || bottom - top != oldBottom - oldTop) {
                    PlayerActivity playerActivity = (PlayerActivity) target;
                    View videoSurface = playerActivity.videoView;
                    // An unset videoView throws Kotlin's uninitialized-property exception naming
                    // "video".
                    if (videoSurface == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("video");
                        throw null;
                    }
                    videoSurface.post(new PlayerRunnable(playerActivity, 2));
                }
                return;
        }
    }
}
