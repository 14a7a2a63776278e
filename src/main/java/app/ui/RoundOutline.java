package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundOutline extends ViewOutlineProvider {
    public final float radius;

    public RoundOutline(float f) {
        this.radius = f;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "v");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(outline, "o");
        // Uses the view's current size, so each new query follows the view's size.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.radius);
    }
}
