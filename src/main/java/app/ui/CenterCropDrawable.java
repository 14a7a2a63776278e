/*
 * Draws the bitmap of a wrapped BitmapDrawable so that it fills this drawable's bounds without
 * distortion, cropping the overflow equally from both ends of one axis. The constructor copies the
 * source's alpha into a filtering Paint. draw reuses one Rect for the source region on every
 * frame. setAlpha and setColorFilter change only that Paint, not the source.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class CenterCropDrawable extends Drawable {
    public final BitmapDrawable source;
    public final Paint paint;
    public final Rect clipRect;

    public CenterCropDrawable(BitmapDrawable source) {
        this.source = source;
        // FILTER_BITMAP_FLAG smooths the scaled bitmap.
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(source.getAlpha());
        this.paint = paint;
        this.clipRect = new Rect();
    }

    @Override
    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        Bitmap bitmap = this.source.getBitmap();
        // A source without a bitmap draws nothing.
        if (bitmap == null) {
            return;
        }
        Rect bounds = getBounds();
        Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        // Empty bounds draw nothing. If both sides were zero, the scale would be zero and the
        // divisions below would have no finite result.
        if (bounds.width() == 0 || bounds.height() == 0) {
            return;
        }
        // The larger ratio makes the scaled bitmap cover both dimensions. Example: 200x100 bounds
        // over a 100x100 bitmap give scale 2, so the source region is 100x50 with top 25, cutting
        // 25 rows from the top and 25 from the bottom.
        float scale = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
        int srcWidth = (int) (bounds.width() / scale);
        int srcHeight = (int) (bounds.height() / scale);
        int left = (bitmap.getWidth() - srcWidth) / 2;
        int top = (bitmap.getHeight() - srcHeight) / 2;
        // The same Rect is refilled on each frame rather than a new one being allocated inside
        // draw.
        Rect src = this.clipRect;
        src.set(left, top, srcWidth + left, srcHeight + top);


        canvas.drawBitmap(bitmap, src, bounds, this.paint);
    }

    @Override
    public final int getOpacity() {
        // Translucent is reported regardless of the bitmap's contents or the current alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
