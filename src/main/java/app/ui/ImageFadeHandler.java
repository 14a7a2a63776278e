/*
 * Runs when one slideshow image load finishes. It compares its captured load id with
 * SlideshowView.loadCounter to tell whether this load is still the latest one. For a current load,
 * the incoming view fades in over 400 ms while the outgoing view fades out, and FadeEndAction runs
 * when the outgoing fade ends.
 */
package app.ui;

import android.widget.ImageView;

import anim.FadeEndAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ImageFadeHandler implements Function1 {
    public final int loadId;
    public final SlideshowView slideshow;
    public final ImageView incoming;
    public final ImageView outgoing;

    public ImageFadeHandler(int loadId, SlideshowView slideshow, ImageView incoming, ImageView outgoing) {
        this.loadId = loadId;
        this.slideshow = slideshow;
        this.incoming = incoming;
        this.outgoing = outgoing;
    }

    @Override
    public final Object invoke(Object loadedArg) {
        boolean loaded = ((Boolean) loadedArg).booleanValue();
        SlideshowView slideshow = this.slideshow;
        int currentLoad = slideshow.loadCounter;
        int id = this.loadId;
        ImageView incoming = this.incoming;
        // A stale load, where the counter has moved on since this handler was created, is
        // discarded. The incoming view is cleared and made transparent so it cannot show an
        // outdated image.
        if (id != currentLoad) {
            incoming.setImageDrawable(null);
            incoming.setAlpha(0.0f);
        } else {
            // A failed load (false) animates the incoming view to transparent instead of showing
            // it, while the outgoing view still fades out.
            incoming.animate().alpha(loaded ? 1.0f : 0.0f).setDuration(400L).start();
            ImageView outgoing = this.outgoing;
            outgoing.animate().alpha(0.0f).setDuration(400L).withEndAction(new FadeEndAction(id, slideshow, outgoing)).start();
        }
        return Unit.INSTANCE;
    }
}
