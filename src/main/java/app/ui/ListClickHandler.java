/*
 * Click callback that opens a live channel from the home screen. It lists the channels of the
 * item's own category, falling back to a fixed list when that category has none.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ListClickHandler implements Function1 {
    public final HomeView home;
    public final MediaItem item;
    public final CategoryData categoryData;
    public final List fallback;

    public ListClickHandler(HomeView homeView, MediaItem item, CategoryData categoryData, List fallback) {
        this.home = homeView;
        this.item = item;
        this.categoryData = categoryData;
        this.fallback = fallback;
    }

    @Override
    public final Object invoke(Object p0) {
        View it = (View) p0;
        Intrinsics.checkNotNullParameter(it, "it");
        MainActivity mainActivity = home.activity;
        MediaItem mediaItem = item;
        // getItemsInCategory returns an empty list for a category missing from the index. So a
        // category with no channels, for example, opens with the fallback list instead of an empty
        // one.
        List channels = categoryData.getItemsInCategory(mediaItem.category);
        if (channels.isEmpty()) {
            channels = fallback;
        }
        mainActivity.openLiveChannels(mediaItem, channels, false);
        return Unit.INSTANCE;
    }
}
