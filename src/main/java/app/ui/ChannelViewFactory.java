package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelViewFactory implements Function3 {
    public final CategoryPanel owner;
    public final boolean selectable;
    public final CategoryData category;

    public ChannelViewFactory(CategoryPanel categoryPage, boolean z, CategoryData categoryData) {
        this.owner = categoryPage;
        this.selectable = z;
        this.category = categoryData;
    }

    @Override
    public final Object invoke(Object obj, Object position, Object obj3) {
        MediaItem mediaItem = (MediaItem) obj;
        View view = (View) obj3;
        Intrinsics.checkNotNullParameter(mediaItem, "i");
        // Reuses the recycled view only when it is a CourseCardView. Anything else, including
        // null, gets a new card.
        CourseCardView courseCardView = view instanceof CourseCardView ? (CourseCardView) view : null;
        if (courseCardView == null) {
            CategoryPanel categoryPage = this.owner;
            courseCardView = new CourseCardView(categoryPage.activity, categoryPage.activity.getCardWidth());
        }
        // The flag is true only when this factory is selectable and the item is contained in this
        // category.
        courseCardView.bind(mediaItem, this.selectable && this.category.contains(mediaItem));
        return courseCardView;
    }
}
