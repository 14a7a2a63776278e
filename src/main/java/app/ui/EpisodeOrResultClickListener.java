/*
 * Handles a click on a row of either an episode list or a search result list, as variant picks. An
 * episode click plays the episode at the clicked position in PlayerActivity; a result click opens
 * the MediaItem at that position through MainActivity.openItem, together with the cached catalog
 * for its type.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dalvolix.app.MainActivity;
import com.dalvolix.app.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Variant 0: owner is PlayerActivity and payload is the episode list. Otherwise owner is
 * SearchPanel and payload is MainActivity.
 */
public final class EpisodeOrResultClickListener implements AdapterView.OnItemClickListener {
    public final int variant;
    public final Object owner;
    public final Object payload;

    public EpisodeOrResultClickListener(Object owner, Object payload, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.variant) {
            case 0:
                // The position indexes the payload list directly, so that list must hold the rows
                // in the adapter's order.
                Episode episode = (Episode) ((List) this.payload).get(position);
                ((PlayerActivity) this.owner).playEpisode(episode);
                break;
            default:
                SearchPanel searchPanel = (SearchPanel) this.owner;
                // getOrNull gives null for a position past the end of results rather than
                // throwing.
                MediaItem mediaItem = (MediaItem) CollectionsKt.getOrNull(searchPanel.results, position);
                // When no result exists at this position, the click is ignored.
                if (mediaItem != null) {
                    String serverUrl = CatalogRepository.baseUrl;
                    String type = mediaItem.type;
                    // The in-memory catalog for the item's type is handed to openItem along with
                    // the item.
                    CategoryData memoryCatalog = CatalogRepository.memoryCatalog(type);
                    ArrayList liveItems;
                    // Live items carry every live result along with them. Other types pass null.
                    if (type.equals("live")) {
                        Iterable results = searchPanel.results;
                        liveItems = new ArrayList<>();
                        // Result order is kept: results of live A, movie B, live C give the list
                        // A, C.
                        for (Object item : results) {
                            if (Intrinsics.areEqual(((MediaItem) item).type, "live")) {
                                liveItems.add(item);
                            }
                        }
                    } else {
                        liveItems = null;
                    }
                    ((MainActivity) this.payload).openItem(mediaItem, memoryCatalog, liveItems);
                }
                break;
        }
    }
}
