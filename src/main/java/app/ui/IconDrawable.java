package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws one line icon, picked by `kind`, on a 24x24 grid scaled to the bounds. The paint and path
 * are reused on every draw, so each shape must leave them in a state the next draw can reset.
 */
public final class IconDrawable extends Drawable {
    public final Paint paint;
    public final Path path;
    public final ButtonKind kind;
    public int color;
    /** The alpha from setAlpha, applied over the color's own alpha on each draw. */
    public int alpha = 255;

    public IconDrawable(ButtonKind icon, int color) {
        this.kind = icon;
        this.color = color;
        // Round caps matter beyond looks: the very short lines in several shapes render as round
        // dots only because of them.
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(2.0f);
        this.paint = strokePaint;
        this.path = new Path();
    }

    /**
     * At the 48 px size the grid scale is 2, so the 2.0 stroke is 4 px wide.
     */
    @Override public int getIntrinsicWidth() { return 48; }
    @Override public int getIntrinsicHeight() { return 48; }

    @Override public void setAlpha(int alpha) { this.alpha = alpha; }
    @Override public void setColorFilter(ColorFilter colorFilter) { this.paint.setColorFilter(colorFilter); }
    /**
     * Translucent, because the strokes leave most of the bounds transparent.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    @Override public void draw(Canvas canvas) {
        Canvas c = canvas;
        Rect bounds = getBounds();
        Rect rect = bounds;
        // Returning before save() keeps save/restore balanced. A zero height still draws, but at
        // scale 0.
        if (rect.width() == 0) return;
        c.save();
        c.translate(rect.left, rect.top);
        // icons are laid out on a 24x24 grid
        float scale = (float) Math.min(rect.width(), rect.height()) / 24.0f;
        c.scale(scale, scale);
        Paint pt = this.paint;
        // Some shapes switch the style to FILL or add a path effect. These are reset on every draw
        // so one icon never inherits another's state. Stroke width is not reset here, so any shape
        // that changes it must restore it.
        pt.setColor(this.color);
        pt.setAlpha(pt.getAlpha() * this.alpha / 255);
        pt.setStyle(Paint.Style.STROKE);
        pt.setPathEffect(null);
        Path pb = this.path;
        pb.reset();
        // Dispatch is by enum position. Reordering or inserting ButtonKind constants changes which shape
        // each one draws, and positions above 32 draw nothing.
        switch (this.kind.ordinal()) {
                case 0: {
                    pb.moveTo(3.0f, 11.0f);
                    pb.lineTo(12.0f, 3.5f);
                    pb.lineTo(21.0f, 11.0f);
                    pb.moveTo(5.5f, 9.5f);
                    pb.lineTo(5.5f, 20.0f);
                    pb.lineTo(10.0f, 20.0f);
                    pb.lineTo(10.0f, 14.5f);
                    pb.lineTo(14.0f, 14.5f);
                    pb.lineTo(14.0f, 20.0f);
                    pb.lineTo(18.5f, 20.0f);
                    pb.lineTo(18.5f, 9.5f);
                    c.drawPath(pb, pt);
                    break;
                }
                case 1: {
                    c.drawRoundRect(new RectF(2.5f, 5.0f, 21.5f, 17.0f), 2.5f, 2.5f, pt);
                    c.drawLine(8.0f, 21.0f, 16.0f, 21.0f, pt);
                    c.drawLine(12.0f, 17.0f, 12.0f, 21.0f, pt);
                    c.drawLine(9.0f, 1.8f, 12.0f, 4.6f, pt);
                    c.drawLine(15.0f, 1.8f, 12.0f, 4.6f, pt);
                    break;
                }
                case 2: {
                    c.drawRoundRect(new RectF(3.0f, 4.0f, 21.0f, 20.0f), 2.5f, 2.5f, pt);
                    c.drawLine(3.0f, 9.0f, 21.0f, 9.0f, pt);
                    c.drawLine(3.0f, 15.0f, 21.0f, 15.0f, pt);
                    float[] columns = new float[]{7.5f, 12.0f, 16.5f};
                    for (int i = 0; i < 3; i++) {
                        float x = columns[i];
                        c.drawLine(x, 4.0f, x, 9.0f, pt);
                        c.drawLine(x, 15.0f, x, 20.0f, pt);
                    }
                    break;
                }
                case 3: {
                    c.drawRoundRect(new RectF(3.0f, 8.0f, 21.0f, 21.0f), 2.5f, 2.5f, pt);
                    c.drawLine(5.5f, 5.0f, 18.5f, 5.0f, pt);
                    c.drawLine(8.0f, 2.0f, 16.0f, 2.0f, pt);
                    // The outline and lines are drawn before switching to FILL, so only the
                    // triangle is filled.
                    pt.setStyle(Paint.Style.FILL);
                    pb.moveTo(10.0f, 11.5f);
                    pb.lineTo(10.0f, 17.5f);
                    pb.lineTo(15.0f, 14.5f);
                    pb.close();
                    c.drawPath(pb, pt);
                    break;
                }
                case 4:
                case 5: {
                    // ten points alternating between outer and inner radius
                    for (int n = 0; n < 10; n++) {
                        // Even points sit on the outer radius and odd points on the inner. Steps
                        // of 36° start at -90°, so point 0 is the top tip at (12, 3.1). The center
                        // is pushed down to 12.6 to balance the shape vertically.
                        float radius = n % 2 == 0 ? 9.5f : 4.2f;
                        double angle = Math.toRadians(n * 36 - 90);
                        float x = (float) Math.cos(angle) * radius + 12.0f;
                        float y = radius * (float) Math.sin(angle) + 12.6f;
                        if (n == 0) {
                            pb.moveTo(x, y);
                        } else {
                            pb.lineTo(x, y);
                        }
                    }
                    pb.close();
                    // Only this kind is filled. The other kind sharing this case stays an outline.
                    if (this.kind == ButtonKind.ESTRELA_CHEIA) {
                        pt.setStyle(Paint.Style.FILL_AND_STROKE);
                    }
                    c.drawPath(pb, pt);
                    break;
                }
                case 6: {
                    c.drawCircle(10.5f, 10.5f, 6.5f, pt);
                    c.drawLine(15.5f, 15.5f, 20.5f, 20.5f, pt);
                    break;
                }
                case 7: {
                    c.drawCircle(12.0f, 12.0f, 3.0f, pt);
                    c.drawCircle(12.0f, 12.0f, 7.0f, pt);
                    // The thicker teeth overlap the 7.0 ring, starting at radius 7.4. Width goes
                    // back to 2.0 afterwards because draw() does not reset it.
                    pt.setStrokeWidth(2.6f);
                    for (int n = 0; n < 8; n++) {
                        double angle = Math.toRadians(n * 45);
                        c.drawLine((float) Math.cos(angle) * 7.4f + 12.0f,
                                (float) Math.sin(angle) * 7.4f + 12.0f,
                                (float) Math.cos(angle) * 9.6f + 12.0f,
                                (float) Math.sin(angle) * 9.6f + 12.0f,
                                pt);
                    }
                    pt.setStrokeWidth(2.0f);
                    break;
                }
                case 8: {
                    pt.setStyle(Paint.Style.FILL_AND_STROKE);
                    // A new effect is created on each draw; it rounds the triangle's corners. The
                    // start of draw() clears it again.
                    pt.setPathEffect(new CornerPathEffect(1.5f));
                    pb.moveTo(7.0f, 4.5f);
                    pb.lineTo(7.0f, 19.5f);
                    pb.lineTo(19.5f, 12.0f);
                    pb.close();
                    c.drawPath(pb, pt);
                    break;
                }
                case 9: {
                    c.drawRoundRect(new RectF(5.0f, 11.0f, 19.0f, 21.0f), 2.5f, 2.5f, pt);
                    pb.moveTo(8.0f, 11.0f);
                    pb.lineTo(8.0f, 8.0f);
                    // The arc starts at 180°, which is (8, 8), exactly where the previous line
                    // ends, so the shackle is one continuous stroke.
                    pb.arcTo(new RectF(8.0f, 4.0f, 16.0f, 12.0f), 180.0f, 180.0f);
                    pb.lineTo(16.0f, 11.0f);
                    c.drawPath(pb, pt);
                    c.drawLine(12.0f, 15.0f, 12.0f, 17.0f, pt);
                    break;
                }
                case 10: {
                    pb.moveTo(13.0f, 4.0f);
                    pb.lineTo(5.0f, 4.0f);
                    pb.lineTo(5.0f, 20.0f);
                    pb.lineTo(13.0f, 20.0f);
                    pb.moveTo(10.0f, 12.0f);
                    pb.lineTo(20.5f, 12.0f);
                    pb.moveTo(16.5f, 8.0f);
                    pb.lineTo(20.5f, 12.0f);
                    pb.lineTo(16.5f, 16.0f);
                    c.drawPath(pb, pt);
                    break;
                }
                case 22:
                case 11: {
                    // On the empty path the arc begins at its own start point; it leaves a 60°
                    // gap. The arrowhead is drawn as a separate path after reset() so it is not
                    // joined to the arc's end.
                    pb.arcTo(new RectF(4.0f, 4.0f, 20.0f, 20.0f), -60.0f, 300.0f);
                    c.drawPath(pb, pt);
                    pb.reset();
                    pb.moveTo(16.5f, 2.5f);
                    pb.lineTo(16.2f, 6.4f);
                    pb.lineTo(20.0f, 7.2f);
                    c.drawPath(pb, pt);
                    break;
                }
                case 12: {
                    pb.addCircle(12.0f, 11.5f, 8.5f, Path.Direction.CW);
                    c.drawPath(pb, pt);
                    pb.reset();
                    pb.moveTo(6.2f, 17.6f);
                    pb.lineTo(4.0f, 21.0f);
                    pb.lineTo(8.6f, 19.4f);
                    c.drawPath(pb, pt);
                    // These lines are 0.1 long. With round caps each renders as a dot one stroke
                    // wide.
                    c.drawLine(8.5f, 11.5f, 8.6f, 11.5f, pt);
                    c.drawLine(12.0f, 11.5f, 12.1f, 11.5f, pt);
                    c.drawLine(15.5f, 11.5f, 15.6f, 11.5f, pt);
                    break;
                }
                case 13: {
                    c.drawCircle(12.0f, 12.0f, 9.0f, pt);
                    c.drawLine(12.0f, 11.0f, 12.0f, 16.5f, pt);
                    c.drawLine(12.0f, 7.6f, 12.0f, 7.7f, pt);
                    break;
                }
                case 14: {
                    pb.moveTo(15.0f, 5.0f);
                    pb.lineTo(8.0f, 12.0f);
                    pb.lineTo(15.0f, 19.0f);
                    c.drawPath(pb, pt);
                    break;
                }
                case 15: {
                    pb.moveTo(5.0f, 12.5f);
                    pb.lineTo(10.0f, 17.5f);
                    pb.lineTo(19.5f, 7.0f);
                    c.drawPath(pb, pt);
                    break;
                }
                case 16: {
                    c.drawLine(12.0f, 5.0f, 12.0f, 19.0f, pt);
                    c.drawLine(5.0f, 12.0f, 19.0f, 12.0f, pt);
                    break;
                }
                case 17: {
                    c.drawCircle(12.0f, 8.0f, 4.0f, pt);
                    // The oval spans y 14 to 28, but only its top half is drawn, so the shoulders
                    // stay between y 14 and 21.
                    pb.arcTo(new RectF(4.0f, 14.0f, 20.0f, 28.0f), 180.0f, 180.0f);
                    c.drawPath(pb, pt);
                    break;
                }
                case 18: {
                    c.drawCircle(12.0f, 12.0f, 9.0f, pt);
                    pb.moveTo(12.0f, 7.0f);
                    pb.lineTo(12.0f, 12.0f);
                    pb.lineTo(15.5f, 14.0f);
                    c.drawPath(pb, pt);
                    break;
                }
                case 19: {
                    c.drawLine(4.0f, 7.0f, 20.0f, 7.0f, pt);
                    c.drawLine(4.0f, 12.0f, 20.0f, 12.0f, pt);
                    c.drawLine(4.0f, 17.0f, 20.0f, 17.0f, pt);
                    break;
                }
                case 20: {
                    c.drawLine(9.0f, 7.0f, 20.0f, 7.0f, pt);
                    c.drawLine(9.0f, 12.0f, 20.0f, 12.0f, pt);
                    c.drawLine(9.0f, 17.0f, 20.0f, 17.0f, pt);
                    c.drawLine(4.5f, 7.0f, 4.6f, 7.0f, pt);
                    c.drawLine(4.5f, 12.0f, 4.6f, 12.0f, pt);
                    c.drawLine(4.5f, 17.0f, 4.6f, 17.0f, pt);
                    break;
                }
                case 21: {
                    pb.moveTo(9.0f, 5.0f);
                    pb.lineTo(16.0f, 12.0f);
                    pb.lineTo(9.0f, 19.0f);
                    c.drawPath(pb, pt);
                    break;
                }
                case 23: {
                    pt.setStyle(Paint.Style.FILL);
                    // Filled bars with no stroke, so their edges are exactly the rectangle.
                    c.drawRoundRect(new RectF(6.0f, 4.5f, 10.0f, 19.5f), 1.2f, 1.2f, pt);
                    c.drawRoundRect(new RectF(14.0f, 4.5f, 18.0f, 19.5f), 1.2f, 1.2f, pt);
                    break;
                }
                case 24:
                case 25: {
                    ButtonKind kind = this.kind;
                    boolean rewind = kind == ButtonKind.VOLTA10;
                    // The same 270° arc, run clockwise for VOLTA10 and counterclockwise for the
                    // other kind. The arrowheads below mirror each other around x = 12.
                    pb.arcTo(new RectF(3.0f, 3.0f, 21.0f, 21.0f), rewind ? 230.0f : -50.0f, rewind ? 270.0f : -270.0f);
                    c.drawPath(pb, pt);
                    pb.reset();
                    if (rewind) {
                        pb.moveTo(4.2f, 3.5f);
                        pb.lineTo(5.6f, 7.4f);
                        pb.lineTo(9.6f, 6.2f);
                    } else {
                        pb.moveTo(19.8f, 3.5f);
                        pb.lineTo(18.4f, 7.4f);
                        pb.lineTo(14.4f, 6.2f);
                    }
                    c.drawPath(pb, pt);
                    // A separate paint keeps the text filled rather than stroked. Its 7.6 size is
                    // in grid units, so it scales with the icon.
                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setColor(pt.getColor());
                    textPaint.setColorFilter(pt.getColorFilter());
                    textPaint.setTextSize(7.6f);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setFakeBoldText(true);
                    // 15 is the text baseline, not its center.
                    c.drawText("10", 12.0f, 15.0f, textPaint);
                    break;
                }
                case 26:
                case 27: {
                    pt.setStyle(Paint.Style.FILL_AND_STROKE);
                    pt.setPathEffect(new CornerPathEffect(1.2f));
                    ButtonKind kind = this.kind;
                    // PROXIMO points right with its bar on the right. The other kind is its mirror
                    // image.
                    if (kind == ButtonKind.PROXIMO) {
                        pb.moveTo(5.0f, 5.0f);
                        pb.lineTo(5.0f, 19.0f);
                        pb.lineTo(15.5f, 12.0f);
                        pb.close();
                        c.drawPath(pb, pt);
                        c.drawRoundRect(new RectF(17.0f, 5.0f, 19.5f, 19.0f), 1.0f, 1.0f, pt);
                    } else {
                        pb.moveTo(19.0f, 5.0f);
                        pb.lineTo(19.0f, 19.0f);
                        pb.lineTo(8.5f, 12.0f);
                        pb.close();
                        c.drawPath(pb, pt);
                        c.drawRoundRect(new RectF(4.5f, 5.0f, 7.0f, 19.0f), 1.0f, 1.0f, pt);
                    }
                    break;
                }
                case 28: {
                    c.drawRoundRect(new RectF(2.5f, 5.0f, 21.5f, 19.0f), 2.5f, 2.5f, pt);
                    c.drawLine(6.0f, 12.0f, 10.0f, 12.0f, pt);
                    c.drawLine(12.5f, 12.0f, 18.0f, 12.0f, pt);
                    c.drawLine(6.0f, 15.5f, 14.0f, 15.5f, pt);
                    c.drawLine(16.5f, 15.5f, 18.0f, 15.5f, pt);
                    break;
                }
                case 29: {
                    pb.moveTo(3.5f, 9.5f);
                    pb.lineTo(7.5f, 9.5f);
                    pb.lineTo(12.5f, 5.0f);
                    pb.lineTo(12.5f, 19.0f);
                    pb.lineTo(7.5f, 14.5f);
                    pb.lineTo(3.5f, 14.5f);
                    pb.close();
                    c.drawPath(pb, pt);
                    // Each arc is drawn from a fresh path so it is not joined to the speaker body
                    // or to the other arc.
                    pb.reset();
                    pb.arcTo(new RectF(11.0f, 8.0f, 19.0f, 16.0f), -50.0f, 100.0f);
                    c.drawPath(pb, pt);
                    pb.reset();
                    pb.arcTo(new RectF(10.0f, 4.5f, 22.0f, 19.5f), -55.0f, 110.0f);
                    c.drawPath(pb, pt);
                    break;
                }
                case 30: {
                    pb.moveTo(3.0f, 9.0f);
                    pb.lineTo(3.0f, 4.0f);
                    pb.lineTo(8.0f, 4.0f);
                    pb.moveTo(16.0f, 4.0f);
                    pb.lineTo(21.0f, 4.0f);
                    pb.lineTo(21.0f, 9.0f);
                    pb.moveTo(21.0f, 15.0f);
                    pb.lineTo(21.0f, 20.0f);
                    pb.lineTo(16.0f, 20.0f);
                    pb.moveTo(8.0f, 20.0f);
                    pb.lineTo(3.0f, 20.0f);
                    pb.lineTo(3.0f, 15.0f);
                    c.drawPath(pb, pt);
                    break;
                }
                case 31: {
                    // Only the top half of the circle is drawn, spanning y 5 to 14. The needle
                    // pivots at its bottom center.
                    pb.arcTo(new RectF(3.0f, 5.0f, 21.0f, 23.0f), 180.0f, 180.0f);
                    c.drawPath(pb, pt);
                    c.drawLine(12.0f, 14.0f, 16.5f, 9.0f, pt);
                    c.drawCircle(12.0f, 14.0f, 1.2f, pt);
                    break;
                }
                case 32: {
                    c.drawCircle(12.0f, 12.0f, 4.0f, pt);
                    for (int n = 0; n < 8; n++) {
                        double angle = Math.toRadians(n * 45);
                        c.drawLine((float) Math.cos(angle) * 7.0f + 12.0f,
                                (float) Math.sin(angle) * 7.0f + 12.0f,
                                (float) Math.cos(angle) * 9.5f + 12.0f,
                                (float) Math.sin(angle) * 9.5f + 12.0f,
                                pt);
                    }
                    break;
                }
        }
        c.restore();
    }
}
