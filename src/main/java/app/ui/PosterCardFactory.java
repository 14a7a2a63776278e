package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

public final class PosterCardFactory implements Function3 {
    public final CategoryPanel owner;
    public final boolean adultGated;
    public final CategoryData catalog;

    public PosterCardFactory(CategoryPanel owner, boolean gated, CategoryData catalog) {
        this.owner = owner;
        this.adultGated = gated;
        this.catalog = catalog;
    }

    @Override
    public final Object invoke(Object item, Object position, Object convertView) {
        MediaItem mediaItem = (MediaItem) item;
        View view = (View) convertView;
        Intrinsics.checkNotNullParameter(mediaItem, "i");
        // Reuses the recycled view only when it is a PosterCardView. Anything else, including
        // null, gets a new card.
        PosterCardView posterCard = view instanceof PosterCardView ? (PosterCardView) view : null;
        if (posterCard == null) {
            CategoryPanel owner = this.owner;
            posterCard = new PosterCardView(owner.activity, owner.activity.getCardWidth());
        }
        // The flag is true only when adult items are gated and the catalog marks this item's
        // category as adult.
        posterCard.bind(mediaItem, this.adultGated && this.catalog.isAdult(mediaItem));
        return posterCard;
    }
}
