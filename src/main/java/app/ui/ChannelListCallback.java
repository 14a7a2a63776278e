package app.ui;

import android.view.View;
import android.widget.ListView;

import app.parental.ParentalUtils;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One callback for LiveTvScreen, chosen by kind: 0 handles a chosen category, 1 handles loaded
 * category data, and any other kind handles a favorite click from a View.
 */
public final class ChannelListCallback implements Function1 {
    public final ChannelView owner;
    public final int kind;

    public ChannelListCallback(ChannelView liveTvScreen, int kind) {
        this.kind = kind;
        this.owner = liveTvScreen;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                EpisodeInfo episodeInfo = (EpisodeInfo) obj;
                Intrinsics.checkNotNullParameter(episodeInfo, "e");
                // A category choice does nothing until kind 1 has stored liveContent.
                if (this.owner.getLiveContent() != null) {
                    this.owner.setChannelMenu(episodeInfo);

                    this.owner.setChannels(ParentalUtils.filterChannels(this.owner.getLiveContent(), "live", episodeInfo));

                    this.owner.getTitleView().setText(episodeInfo.source);

                    this.owner.getSubtitleView().setText(this.owner.getChannels().size() + " canais");

                    ListView channelList = this.owner.getChannelList();

                    channelList.setAdapter(new ItemListAdapter(this.owner.getChannels(), new ListItemFactory(2, this.owner)));

                    // A playState of 0 means there is no channel to highlight; otherwise it is
                    // matched against channel ids.
                    if (this.owner.getPlayState() != 0) {
                        int index = 0;
                        Iterator it = this.owner.getChannels().iterator();
                        int checked = -1;
                        while (true) {
                            if (!it.hasNext()) {
                                // When no channel id matches, checked ends as -1.
                                checked = -1;
                                break;
                            }
                            MediaItem mediaItem = (MediaItem) it.next();
                            checked = index;
                            if (mediaItem.id == this.owner.getPlayState()) {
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
                Intrinsics.checkNotNullParameter(categoryData, "c");
                this.owner.setLiveContent(categoryData);

                this.owner.getLoadingBar().setVisibility(View.GONE);

                ArrayList arrayList = ParentalUtils.buildCategories(categoryData, "live");

                // Restores the earlier category by label. If there is none or it is no longer
                // present, position 0 is used.
                int indexOf = -1;
                EpisodeInfo current = this.owner.getChannelMenu();
                if (current != null) {
                    Iterator it2 = arrayList.iterator();
                    int position = 0;
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        if (Intrinsics.areEqual(((EpisodeInfo) it2.next()).label, current.label)) {
                            indexOf = position;
                            break;
                        }
                        position++;
                    }
                }
                this.owner.getChannelAdapter().setItems(indexOf >= 0 ? indexOf : 0, arrayList);
                // Empty entries override the header text set elsewhere.
                if (categoryData.entries.isEmpty()) {
                    this.owner.getTitleView().setText("Nenhum canal");
                    this.owner.getSubtitleView().setText("");
                }
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter((View) obj, "it");
                this.owner.onFavoriteToggled(this.owner.getSelectedChannel());
                return Unit.INSTANCE;
        }
    }
}
