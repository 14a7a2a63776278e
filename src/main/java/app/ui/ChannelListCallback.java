package app.ui;

import android.view.View;
import android.widget.ListView;

import app.parental.ParentalUtils;

import e2.b_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One callback for LiveTvScreen, chosen by kind: 0 handles a chosen category, 1 handles loaded
 * category data, and any other kind handles a favorite click from a View.
 */
public final class ChannelListCallback implements Function1 {
    public final LiveTvScreen owner;
    public final int kind;

    public ChannelListCallback(LiveTvScreen liveTvScreen, int kind) {
        this.kind = kind;
        this.owner = liveTvScreen;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                EpisodeInfo episodeInfo = (EpisodeInfo) obj;
                b_2.e(episodeInfo, "e");
                // A category choice does nothing until kind 1 has stored epgLoader.
                if (this.owner.epgLoader != null) {
                    this.owner.player = episodeInfo;

                    this.owner.channels = ParentalUtils.filterChannels(this.owner.epgLoader, "live", episodeInfo);

                    this.owner.titleView.setText(episodeInfo.source);

                    this.owner.subtitleView.setText(this.owner.channels.size() + " canais");

                    ListView channelList = this.owner.channelList;

                    channelList.setAdapter(new ItemListAdapter(this.owner.channels, new ListItemFactory(2, this.owner)));

                    // A playState of 0 means there is no channel to highlight; otherwise it is
                    // matched against channel ids.
                    if (this.owner.playState != 0) {
                        int index = 0;
                        Iterator it = this.owner.channels.iterator();
                        int checked = -1;
                        while (true) {
                            if (!it.hasNext()) {
                                // When no channel id matches, checked ends as -1.
                                checked = -1;
                                break;
                            }
                            MediaItem mediaItem = (MediaItem) it.next();
                            checked = index;
                            if (mediaItem.id == this.owner.playState) {
                                break;
                            }
                            index++;
                        }
                        channelList.setItemChecked(checked, true);
                    }
                }
                return Unit.INSTANCE;
            case 1:
                CategoryData categoryData = (CategoryData) obj;
                b_2.e(categoryData, "c");
                this.owner.epgLoader = categoryData;

                this.owner.loadingBar.setVisibility(View.GONE);

                ArrayList arrayList = ParentalUtils.buildCategoryList(categoryData, "live");

                // Restores the earlier category by label. If there is none or it is no longer
                // present, position 0 is used.
                int indexOf = -1;
                EpisodeInfo current = this.owner.player;
                if (current != null) {
                    Iterator it2 = arrayList.iterator();
                    int position = 0;
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        if (b_2.a(((EpisodeInfo) it2.next()).label, current.label)) {
                            indexOf = position;
                            break;
                        }
                        position++;
                    }
                }
                this.owner.channelAdapter.setData(indexOf >= 0 ? indexOf : 0, arrayList);
                // Empty entries override the header text set elsewhere.
                if (categoryData.entries.isEmpty()) {
                    this.owner.titleView.setText("Nenhum canal");
                    this.owner.subtitleView.setText("");
                }
                return Unit.INSTANCE;
            default:
                b_2.e((View) obj, "it");
                this.owner.onFavoriteToggled(this.owner.selectedChannel);
                return Unit.INSTANCE;
        }
    }
}
