package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.parental.ParentalUtils;

import app.tasks.CategoryList;

import com.dalvolix.app.MainActivity;
import com.dalvolix.app.PlayerActivity;

import kotlin.collections.CollectionsKt;

import java.util.List;

/**
 * kind decides how target is cast: 0 CategoryList, 1 PlayerActivity, 2 ChannelView, any other value
 * CategoryPanel. A mismatched target throws ClassCastException.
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
                ((CategoryList) target).select(position);
                return;
            case 1: {
                PlayerActivity playerActivity = (PlayerActivity) target;
                playerActivity.closeSidePanel();
                playerActivity.selectChannel(position);
                return;
            }
            case 2: {
                ChannelView liveTvScreen = (ChannelView) target;
                MediaItem mediaItem = (MediaItem) CollectionsKt.getOrNull(liveTvScreen.getChannels(), position);
                // A null item makes the click do nothing.
                if (mediaItem != null) {
                    MainActivity mainActivity = liveTvScreen.activity;
                    // On TV and with a channel other than playingChannelId, opening goes
                    // through requestAccess. Otherwise playback is stopped and the channel list
                    // opens directly.
                    if (liveTvScreen.isTv() && liveTvScreen.getPlayingChannelId() != mediaItem.id) {
                        CategoryData categoryData = liveTvScreen.getLiveContent();
                        // The flag passed is whether liveContent contains the item. It is false when
                        // liveContent is null.
                        ParentalUtils.requestAccess(mainActivity, categoryData != null && categoryData.isAdult(mediaItem),
                                new TaskRunnable(liveTvScreen, mediaItem, position, 4));
                    } else {
                        liveTvScreen.stopPlayback();
                        List channels = liveTvScreen.getChannels();
                        CategoryData categoryData = liveTvScreen.getLiveContent();
                        mainActivity.openLiveChannels(mediaItem, channels, categoryData != null && categoryData.isAdult(mediaItem));
                    }
                }
                return;
            }
            // Any kind other than 0, 1 or 2 is treated as a category panel.
            default: {
                CategoryPanel categoryPage = (CategoryPanel) target;
                MediaItem mediaItem = (MediaItem) CollectionsKt.getOrNull(categoryPage.items, position);
                if (mediaItem != null) {
                    CategoryData categoryData = categoryPage.catalog;
                    categoryPage.activity.openItem(mediaItem, categoryData, null);
                }
                return;
            }
        }
    }
}
