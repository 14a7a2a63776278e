package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.parental.ParentalUtils;

import app.tasks.TaskList;

import com.dalvolix.app.MainActivity;
import com.dalvolix.app.PlayerActivity;

import V1.g_2;

import java.util.List;

/**
 * kind decides how target is cast: 0 TaskList, 1 PlayerActivity, 2 LiveTvScreen, any other value
 * CategoryPage. A mismatched target throws ClassCastException.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public ItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                ((TaskList) target).select(position);
                return;
            case 1: {
                PlayerActivity playerActivity = (PlayerActivity) target;
                playerActivity.closeSidePanel();
                playerActivity.selectChannel(position);
                return;
            }
            case 2: {
                LiveTvScreen liveTvScreen = (LiveTvScreen) target;
                MediaItem mediaItem = (MediaItem) g_2.Z(position, liveTvScreen.channels);
                // A null item makes the click do nothing.
                if (mediaItem != null) {
                    MainActivity mainActivity = liveTvScreen.activity;
                    // With favoritesEnabled and a channel other than playState, opening goes
                    // through requireUnlock. Otherwise playback is stopped and the channel list
                    // opens directly.
                    if (liveTvScreen.favoritesEnabled && liveTvScreen.playState != mediaItem.id) {
                        CategoryData categoryData = liveTvScreen.epgLoader;
                        // The flag passed is whether epgLoader contains the item. It is false when
                        // epgLoader is null.
                        ParentalUtils.requireUnlock(mainActivity, categoryData != null && categoryData.contains(mediaItem),
                                new TaskRunnable(liveTvScreen, mediaItem, position, 4));
                    } else {
                        liveTvScreen.stopPlayback();
                        List channels = liveTvScreen.channels;
                        CategoryData categoryData = liveTvScreen.epgLoader;
                        mainActivity.openLiveChannels(mediaItem, channels, categoryData != null && categoryData.contains(mediaItem));
                    }
                }
                return;
            }
            // Any kind other than 0, 1 or 2 is treated as a category page.
            default: {
                CategoryPage categoryPage = (CategoryPage) target;
                MediaItem mediaItem = (MediaItem) g_2.Z(position, categoryPage.items);
                if (mediaItem != null) {
                    CategoryData categoryData = categoryPage.catalog;
                    categoryPage.activity.openItem(mediaItem, categoryData, null);
                }
                return;
            }
        }
    }
}
