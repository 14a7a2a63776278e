package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class CenterCropDrawable extends Drawable {
    public final BitmapDrawable source;
    public final Paint paint;
    public final Rect clipRect;

    public CenterCropDrawable(BitmapDrawable bitmapDrawable) {
        this.source = bitmapDrawable;
        // Flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths the scaled bitmap.
        final Paint paint = new Paint(2);
        paint.setAlpha(bitmapDrawable.getAlpha());
        this.paint = paint;
        this.clipRect = new Rect();
    }

    @Override
    public final void draw(Canvas canvas) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(canvas, "c");
        Bitmap bitmap = this.source.getBitmap();
        if (bitmap == null) {
            return;
        }
        Rect bounds = getBounds();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        // Zero-sized bounds skip drawing.
        if (bounds.width() == 0 || bounds.height() == 0) {
            return;
        }
        // The scale is chosen to cover the bounds, and the source rect is centred. For example, a
        // 1000×500 bitmap in 200×200 bounds gives a scale of 0.4 and a 500×500 source starting at
        // x 250.
        float fMax = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
        int iWidth = (int) (bounds.width() / fMax);
        int iHeight = (int) (bounds.height() / fMax);
        int iWidth2 = (bitmap.getWidth() - iWidth) / 2;
        int iHeight2 = (bitmap.getHeight() - iHeight) / 2;
        Rect rect = this.clipRect;
        rect.set(iWidth2, iHeight2, iWidth + iWidth2, iHeight + iHeight2);


        canvas.drawBitmap(bitmap, rect, bounds, this.paint);
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public final void setAlpha(int i) {
        this.paint.setAlpha(i);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
