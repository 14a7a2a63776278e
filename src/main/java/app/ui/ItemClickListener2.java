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
public final class ItemClickListener2 implements AdapterView.OnItemClickListener {
    public final int variant;
    public final Object owner;
    public final Object payload;

    public ItemClickListener2(Object obj, Object obj2, int i) {
        this.variant = i;
        this.owner = obj;
        this.payload = obj2;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (this.variant) {
            case 0:
                int i2 = PlayerActivity.DEFAULT_FLAGS;
                Episode episode = (Episode) ((List) this.payload).get(i);
                ((PlayerActivity) this.owner).playEpisode(episode);
                break;
            default:
                SearchPanel searchPanel = (SearchPanel) this.owner;
                MediaItem mediaItem = (MediaItem) CollectionsKt.getOrNull(searchPanel.results, i);
                // When no result exists at this position, the click is ignored.
                if (mediaItem != null) {
                    String str = CatalogRepository.baseUrl;
                    String type = mediaItem.type;
                    CategoryData memoryCatalog = CatalogRepository.memoryCatalog(type);
                    ArrayList liveItems;
                    // Live items carry every live result along with them. Other types pass null.
                    if (type.equals("live")) {
                        Iterable results = searchPanel.results;
                        liveItems = new ArrayList<>();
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
