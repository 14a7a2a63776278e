package app.ui;

import android.widget.ImageView;

public final class ImageFadeHandler implements kotlin.jvm.functions.Function1 {
    public final int loadId;
    public final SlideshowView slideshow;
    public final ImageView incoming;
    public final ImageView outgoing;

    public ImageFadeHandler(int i, SlideshowView slideshowView, ImageView imageView, ImageView imageView2) {
        this.loadId = i;
        this.slideshow = slideshowView;
        this.incoming = imageView;
        this.outgoing = imageView2;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean zBooleanValue = ((Boolean) obj).booleanValue();
        SlideshowView slideshowView = this.slideshow;
        int i = slideshowView.loadCounter;
        int id = this.loadId;
        ImageView imageView = this.incoming;
        // A newer load has started, so this image is cleared instead of shown.
        if (id != i) {
            imageView.setImageDrawable(null);
            imageView.setAlpha(0.0f);
        } else {
            // 400 ms crossfade. The incoming image fades to 0 when the result is false, while the
            // outgoing one fades out either way.
            imageView.animate().alpha(zBooleanValue ? 1.0f : 0.0f).setDuration(400L).start();
            ImageView imageView2 = this.outgoing;
            imageView2.animate().alpha(0.0f).setDuration(400L).withEndAction(new anim.FadeEndAction(id, slideshowView, imageView2)).start();
        }
        return kotlin.Unit.INSTANCE;
    }
}
