package app.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * items keeps every category, including adult ones. itemIds holds only the ids of adult
 * categories.
 */
public final class CategoryData {
    public final String type;
    public final List<CategoryItem> items;
    public final List<MediaItem> entries;
    public final long timestamp;
    public final Set<String> itemIds;
    public final Lazy idIndex;

    public CategoryData(String type, List categories, List entries, long timestamp) {
        Intrinsics.checkNotNullParameter(type, "tipo");
        this.type = type;
        this.items = categories;
        this.entries = entries;
        this.timestamp = timestamp;
        ArrayList adultCategories = new ArrayList();
        Iterator iterator = categories.iterator();
        while (iterator.hasNext()) {
            Object category = iterator.next();
            if (((CategoryItem) category).adult) {
                adultCategories.add(category);
            }
        }
        ArrayList ids = new ArrayList(adultCategories.size());
        Iterator it = adultCategories.iterator();
        while (it.hasNext()) {
            CategoryItem item = (CategoryItem) it.next();
            ids.add(item.id);
        }
        this.itemIds = CollectionsKt.toSet(ids);
        DeferredTask indexTask = new DeferredTask(2, this);
        this.idIndex = LazyKt.lazy(indexTask);
    }

    public final List<MediaItem> getItemsById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Map itemMap = (Map) idIndex.getValue();
        List matches = (List) itemMap.get(id);
        // An id with no entry returns an empty list rather than null, so callers can call isEmpty()
        // directly.
        if (matches == null) {
            return CollectionsKt.emptyList();
        } else {
            return matches;
        }
    }

    /**
     * True only for items whose category is adult, because other categories are left out of
     * itemIds.
     */
    public final boolean contains(MediaItem item) {
        Intrinsics.checkNotNullParameter(item, "i");
        return itemIds.contains(item.category);
    }

    /**
     * Linear scan that returns the first entry with that id, or null. When ids are duplicated, the
     * earliest entry wins.
     */
    public final MediaItem findByNumber(int number) {
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            MediaItem entry = (MediaItem) iterator.next();
            if (entry.id == number) {
                return entry;
            }
        }
        return null;
    }
}
