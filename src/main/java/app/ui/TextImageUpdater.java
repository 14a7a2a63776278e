/*
 * Applies an image URL and description text fetched for one slideshow position, dropping the
 * result if the slideshow has since moved to another position. On TV, non-empty text replaces the
 * description and makes it visible. A non-empty image that differs from the slide's own imageUrl
 * is loaded through SlideshowView.loadImage.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class TextImageUpdater implements Function2 {
    public final SlideshowView slideshow;
    public final int position;
    public final Slide slide;

    public TextImageUpdater(SlideshowView slideshow, int position, Slide slide) {
        this.slideshow = slideshow;
        this.position = position;
        this.slide = slide;
    }

    @Override
    public final Object invoke(Object imgArg, Object txtArg) {
        String img = (String) imgArg;
        String txt = (String) txtArg;
        Intrinsics.checkNotNullParameter(img, "img");
        Intrinsics.checkNotNullParameter(txt, "txt");
        SlideshowView slideshow = this.slideshow;
        // Comparing the captured position with the current one discards late results. For example,
        // a result for position 3 arriving while position 4 shows changes nothing.
        if (slideshow.position == this.position) {
            // Outside TV, or with empty text, the description view is left untouched.
            if (slideshow.activity.isTv() && txt.length() > 0) {
                TextView description = slideshow.descriptionView;
                description.setText(txt);
                description.setVisibility(View.VISIBLE);
            }
            // Skips the reload when the image is empty or matches the slide's own image.
            if (img.length() > 0 && !img.equals(this.slide.imageUrl)) {
                slideshow.loadImage(img);
            }
        }
        return Unit.INSTANCE;
    }
}
