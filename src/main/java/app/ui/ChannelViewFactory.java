package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelViewFactory implements Function3 {
    public final CategoryPanel owner;
    public final boolean selectable;
    public final CategoryData category;

    public ChannelViewFactory(CategoryPanel owner, boolean gated, CategoryData catalog) {
        this.owner = owner;
        this.selectable = gated;
        this.category = catalog;
    }

    @Override
    public final Object invoke(Object item, Object position, Object convertView) {
        MediaItem mediaItem = (MediaItem) item;
        View view = (View) convertView;
        Intrinsics.checkNotNullParameter(mediaItem, "i");
        // Reuses the recycled view only when it is a CourseCardView. Anything else, including
        // null, gets a new card.
        CourseCardView courseCardView = view instanceof CourseCardView ? (CourseCardView) view : null;
        if (courseCardView == null) {
            CategoryPanel owner = this.owner;
            courseCardView = new CourseCardView(owner.activity, owner.activity.getCardWidth());
        }
        // The flag is true only when adult items are gated and the catalog marks this item's
        // category as adult.
        courseCardView.bind(mediaItem, this.selectable && this.category.contains(mediaItem));
        return courseCardView;
    }
}
