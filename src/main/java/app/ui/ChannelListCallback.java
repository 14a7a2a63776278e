/*
 * Kotlin Function1 callbacks that keep a ChannelView's live channel list in step with its data.
 * Loaded content is stored on the owner and turned into the category list. Choosing a category
 * filters that stored content into the owner's channels, updates the title, count and adapter, and
 * checks the playing channel again. The favorite branch passes the owner's selected channel to
 * onFavoriteToggled.
 */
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
 * One callback for ChannelView, chosen by kind: 0 handles a chosen category, 1 handles loaded
 * category data, and any other kind handles a favorite click from a View.
 */
public final class ChannelListCallback implements Function1 {
    public final ChannelView owner;
    public final int kind;

    public ChannelListCallback(ChannelView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                CategoryEntry category = (CategoryEntry) obj;
                Intrinsics.checkNotNullParameter(category, "e");
                // A category choice does nothing until kind 1 has stored liveContent.
                if (this.owner.getLiveContent() != null) {
                    this.owner.setSelectedCategory(category);

                    // Channels are filtered from the stored content on each choice, so content
                    // stored by a later kind 1 call becomes the source for the next choice.
                    this.owner.setChannels(ParentalUtils.filterChannels(this.owner.getLiveContent(), "live", category));

                    this.owner.getTitleView().setText(category.name);

                    // The count reads the list just set; for example, 12 channels show "12
                    // canais".
                    this.owner.getSubtitleView().setText(this.owner.getChannels().size() + " canais");

                    ListView channelList = this.owner.getChannelList();

                    channelList.setAdapter(new ItemListAdapter(this.owner.getChannels(), new ListItemFactory(2, this.owner)));

                    // A playingChannelId of 0 means there is no channel to highlight; otherwise it
                    // is matched against channel ids.
                    if (this.owner.getPlayingChannelId() != 0) {
                        // Linear search in which checked ends at the index of the first channel
                        // whose id matches, or -1 if none does; for example, a playing id held by
                        // the third channel gives 2.
                        int index = 0;
                        Iterator channelIterator = this.owner.getChannels().iterator();
                        int checked = -1;
                        while (true) {
                            if (!channelIterator.hasNext()) {
                                checked = -1;
                                break;
                            }
                            MediaItem channel = (MediaItem) channelIterator.next();
                            checked = index;
                            if (channel.id == this.owner.getPlayingChannelId()) {
                                break;
                            }
                            index++;
                        }
                        channelList.setItemChecked(checked, true);
                    }
                }
                return Unit.INSTANCE;
            case 1:
                CategoryData content = (CategoryData) obj;
                Intrinsics.checkNotNullParameter(content, "c");
                this.owner.setLiveContent(content);

                this.owner.getLoadingBar().setVisibility(View.GONE);

                // The categories are rebuilt from scratch, so the earlier selection is found again
                // by comparing ids, not by reference.
                ArrayList categories = ParentalUtils.buildCategories(content, "live");

                int selected = -1;
                CategoryEntry current = this.owner.getSelectedCategory();
                if (current != null) {
                    Iterator categoryIterator = categories.iterator();
                    int position = 0;
                    while (true) {
                        if (!categoryIterator.hasNext()) {
                            break;
                        }
                        if (Intrinsics.areEqual(((CategoryEntry) categoryIterator.next()).id, current.id)) {
                            selected = position;
                            break;
                        }
                        position++;
                    }
                }
                // When nothing was selected before, or the old id is gone, position 0, the first
                // category, is passed.
                this.owner.getChannelAdapter().setItems(selected >= 0 ? selected : 0, categories);
                // With no items at all, the title and subtitle show an empty state instead of a
                // category name and count.
                if (content.items.isEmpty()) {
                    this.owner.getTitleView().setText("Nenhum canal");
                    this.owner.getSubtitleView().setText("");
                }
                return Unit.INSTANCE;
            default:
                // The View is only null-checked; the favorite acts on the owner's current
                // selection, not on the clicked view.
                Intrinsics.checkNotNullParameter((View) obj, "it");
                this.owner.onFavoriteToggled(this.owner.getSelectedChannel());
                return Unit.INSTANCE;
        }
    }
}
