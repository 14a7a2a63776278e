/*
 * Holds one catalog load: its type, categories, items and load timestamp. The constructor derives
 * adultCategoryIds from the categories and sets up idIndex, a lazy value computed by a
 * DeferredTask. getItemsInCategory reads that value as a map from category id to item list.
 * isAdult tests an item's category against the adult id set, and findById scans items directly
 * without using the index.
 */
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
 * categories keeps every category, including adult ones. adultCategoryIds holds only the ids of
 * adult categories.
 */
public final class CategoryData {
    public final String type;
    public final List<CategoryItem> categories;
    public final List<MediaItem> items;
    public final long timestamp;
    public final Set<String> adultCategoryIds;
    /**
     * The map is not computed until idIndex.getValue() first runs, which happens in
     * getItemsInCategory; until then constructing a CategoryData costs only the adult-id pass.
     */
    public final Lazy idIndex;

    public CategoryData(String type, List categories, List items, long timestamp) {
        Intrinsics.checkNotNullParameter(type, "tipo");
        this.type = type;
        this.categories = categories;
        this.items = items;
        this.timestamp = timestamp;
        // The first pass keeps only categories whose adult flag is set, in list order.
        ArrayList adultCategories = new ArrayList();
        Iterator iterator = categories.iterator();
        while (iterator.hasNext()) {
            Object category = iterator.next();
            if (((CategoryItem) category).adult) {
                adultCategories.add(category);
            }
        }
        // The second pass turns those categories into their ids; toSet then drops duplicates, so
        // two adult categories sharing id "7" leave one "7" in the set.
        ArrayList ids = new ArrayList(adultCategories.size());
        Iterator it = adultCategories.iterator();
        while (it.hasNext()) {
            CategoryItem item = (CategoryItem) it.next();
            ids.add(item.id);
        }
        this.adultCategoryIds = CollectionsKt.toSet(ids);
        DeferredTask indexTask = new DeferredTask(2, this);
        this.idIndex = LazyKt.lazy(indexTask);
    }

    public final List<MediaItem> getItemsInCategory(String id) {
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
     * adultCategoryIds.
     */
    public final boolean isAdult(MediaItem item) {
        Intrinsics.checkNotNullParameter(item, "i");
        return adultCategoryIds.contains(item.category);
    }

    /**
     * A linear scan over items that returns the first item with a matching id, or null when none
     * matches or items is empty.
     */
    public final MediaItem findById(int id) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            MediaItem entry = (MediaItem) iterator.next();
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }
}
