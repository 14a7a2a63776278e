/*
 * Gives a view a rounded-rectangle outline covering its full current width and height, with the
 * corner radius fixed at construction. The size is read on each getOutline call, so the outline
 * follows later resizes.
 */
package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import kotlin.jvm.internal.Intrinsics;

public final class RoundOutline extends ViewOutlineProvider {
    public final float radius;

    public RoundOutline(float radius) {
        this.radius = radius;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(outline, "o");
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.radius);
    }
}
