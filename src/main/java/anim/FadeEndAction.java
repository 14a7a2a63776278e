package anim;

import android.widget.ImageView;

import app.ui.SlideshowView;

/**
 * Runs when the outgoing slide image has faded out: unless a newer load has started meanwhile, the
 * hidden image is cleared so it no longer holds its bitmap.
 */
public final class FadeEndAction implements Runnable {
    public final int loadId;
    public final SlideshowView slideshow;
    public final ImageView outgoing;

    public FadeEndAction(int loadId, SlideshowView slideshow, ImageView outgoing) {
        this.loadId = loadId;
        this.slideshow = slideshow;
        this.outgoing = outgoing;
    }

    @Override
    public final void run() {
        if (this.loadId == this.slideshow.loadCounter) {
            this.outgoing.setImageDrawable(null);
        }
    }
}
