/*
 * Sets a view's width to a fraction of a frame's current width, with the height matching the
 * parent, by replacing the view's layout params each time it runs.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.parental.ParentalUtils;
import app.util.LayoutUtils;

public final class WidthUpdater implements Runnable {
    public final View view;
    public final FrameLayout frame;
    public final float fraction;

    public WidthUpdater(View view, FrameLayout frame, float fraction) {
        this.view = view;
        this.frame = frame;
        this.fraction = fraction;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // getWidth is 0 until the frame has been laid out, so running this before layout gives the
        // view a width of 0.
        float largura = frame.getWidth();
        // The fraction goes through ParentalUtils.clamp with bounds 0 and 1 before it scales the
        // width, and the int cast truncates. For example, 0.333 of 800 gives 266.
        FrameLayout.LayoutParams params = LayoutUtils.frameParams((int) (ParentalUtils.clamp(fraction, 0.0F, 1.0F) * largura), ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
    }
}
