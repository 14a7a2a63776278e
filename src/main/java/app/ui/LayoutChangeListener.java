package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalvolix.app.PlayerActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int variant;
    public final Object target;

    public LayoutChangeListener(int i, Object obj) {
        this.variant = i;
        this.target = obj;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean z = true;
        Object obj = this.target;
        switch (this.variant) {
            case 0:
                int i = PlayerActivity.DEFAULT_FLAGS;
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                // Reapplies the resize mode only when the size changes. It is posted so it runs
                // after the current layout pass.
                if (width != oldWidth || bottom - top != oldBottom - oldTop) {
                    PlayerActivity playerActivity = (PlayerActivity) obj;
                    View videoSurface = playerActivity.videoView;
                    if (videoSurface == null) {
                        e2.b_2.g("video");
                        throw null;
                    }
                    videoSurface.post(new PlayerRunnable(playerActivity, 2));
                }
                return;
            case 1:
                z0.s_2 playerMenuDialog = (z0.s_2) obj;
                playerMenuDialog.getClass();
                // The popup is repositioned only on a size change and only while it is showing.
                if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
                    z = false;
                }
                if (z) {
                    PopupWindow popupWindow = playerMenuDialog.k;
                    if (popupWindow.isShowing()) {
                        playerMenuDialog.q();
                        // Anchored at the view's right edge, above it: x is the view width minus
                        // the popup width minus l, and y is minus the popup height minus l.
                        popupWindow.update(view, (playerMenuDialog.getWidth() - popupWindow.getWidth()) - playerMenuDialog.l, -popupWindow.getHeight() - playerMenuDialog.l, -1, -1);
                    }
                }
                return;
            default:
                z0.x_2 controlsOverlay = (z0.x_2) obj;
                View root = controlsOverlay.a;
                // Space inside the root's padding.
                int availableWidth = root.getWidth() - root.getPaddingLeft() - root.getPaddingRight();
                int availableHeight = root.getHeight() - root.getPaddingBottom() - root.getPaddingTop();
                View center = controlsOverlay.c;
                int contentWidth = z0.x_2.c(center);
                int horizontalPadding;
                if (center != null) {
                    horizontalPadding = center.getPaddingLeft() + center.getPaddingRight();
                } else {
                    horizontalPadding = 0;
                }
                // Subtracts the centre view's padding from the width reported by z0.x_2.c. With no
                // centre view, both values contribute 0.
                int contentMinWidth = contentWidth - horizontalPadding;
                int centerHeight;
                if (center == null) {
                    centerHeight = 0;
                } else {
                    centerHeight = center.getHeight();
                    ViewGroup.LayoutParams layoutParams = center.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        centerHeight += marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                    }
                }
                int verticalPadding;
                if (center != null) {
                    verticalPadding = center.getPaddingTop() + center.getPaddingBottom();
                } else {
                    verticalPadding = 0;
                }
                int contentMinHeight = centerHeight - verticalPadding;
                int sideWidth = z0.x_2.c(controlsOverlay.i);
                // The full controls need the wider of the centre content and the two side views
                // together.
                int widthMax = Math.max(contentMinWidth, z0.x_2.c(controlsOverlay.k) + sideWidth);
                View bottomBar = controlsOverlay.d;
                int barHeight;
                if (bottomBar == null) {
                    barHeight = 0;
                } else {
                    barHeight = bottomBar.getHeight();
                    ViewGroup.LayoutParams layoutParams = bottomBar.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        barHeight += marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                    }
                }
                // minimal mode when the full controls do not fit
                boolean z2 = !(availableWidth > widthMax && availableHeight > barHeight * 2 + contentMinHeight);
                // Posts only when the mode flips, not on every layout pass. For example, a height
                // of 500 with a bar of 100 and content of 250 gives 500 > 450, which is full mode
                // as long as the width also fits.
                if (controlsOverlay.A != z2) {
                    controlsOverlay.A = z2;
                    view.post(new z0.t_2(controlsOverlay, 1));
                }
                // In full mode, a width change alone posts a refresh.
                boolean z3 = right - left != oldRight - oldLeft;
                if (!controlsOverlay.A && z3) {
                    view.post(new z0.t_2(controlsOverlay, 2));
                }
                return;
        }
    }
}
