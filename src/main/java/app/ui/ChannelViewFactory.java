package app.ui;

import android.view.View;

import functions.Callback3;

import runtime.Checks;

public final class ChannelViewFactory implements Callback3 {
    public final CategoryPage owner;
    public final boolean selectable;
    public final CategoryData category;

    public ChannelViewFactory(CategoryPage categoryPage, boolean z, CategoryData categoryData) {
        this.owner = categoryPage;
        this.selectable = z;
        this.category = categoryData;
    }

    @Override
    public final Object invoke(Object obj, Integer position, Object obj3) {
        MediaItem mediaItem = (MediaItem) obj;
        View view = (View) obj3;
        Checks.checkParameter(mediaItem, "i");
        // Reuses the recycled view only when it is a CourseCardView. Anything else, including
        // null, gets a new card.
        CourseCardView courseCardView = view instanceof CourseCardView ? (CourseCardView) view : null;
        if (courseCardView == null) {
            CategoryPage categoryPage = this.owner;
            courseCardView = new CourseCardView(categoryPage.activity, categoryPage.activity.getCardWidth());
        }
        // The flag is true only when this factory is selectable and the item is contained in this
        // category.
        courseCardView.bind(mediaItem, this.selectable && this.category.contains(mediaItem));
        return courseCardView;
    }
}
