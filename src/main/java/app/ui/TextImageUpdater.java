package app.ui;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class TextImageUpdater implements Function2 {
    public final SlideshowView slideshow;
    public final int position;
    public final ChannelItem channel;

    public TextImageUpdater(SlideshowView slideshowView, int i, ChannelItem channelItem) {
        this.slideshow = slideshowView;
        this.position = i;
        this.channel = channelItem;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String img = (String) obj;
        String txt = (String) obj2;
        Intrinsics.checkNotNullParameter(img, "img");
        Intrinsics.checkNotNullParameter(txt, "txt");
        SlideshowView slideshowView = this.slideshow;
        // A reply for a slide that is no longer shown is dropped, so a late result cannot
        // overwrite the current slide.
        if (slideshowView.position == this.position) {
            if (slideshowView.activity.isDarkTheme() && txt.length() > 0) {
                TextView textView = slideshowView.descriptionView;
                textView.setText(txt);
                textView.setVisibility(0);
            }
            // Skips the reload when the image is empty or matches the channel's own image.
            if (img.length() > 0 && !img.equals(this.channel.imageUrl)) {
                slideshowView.loadImage(img);
            }
        }
        return Unit.INSTANCE;
    }
}
