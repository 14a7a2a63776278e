package app.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * items keeps every category, including disabled ones. itemIds holds only the ids of enabled
 * categories.
 */
public final class CategoryData {
    public final String type;
    public final List items;
    public final List entries;
    public final long timestamp;
    public final Set itemIds;
    public final U1.f_2 idIndex;

    public CategoryData(String type, List categories, List entries, long timestamp) {
        e2.b_2.e(type, "tipo");
        this.type = type;
        this.items = categories;
        this.entries = entries;
        this.timestamp = timestamp;
        ArrayList filtered = new ArrayList();
        Iterator iterator = categories.iterator();
        while (iterator.hasNext()) {
            Object i = iterator.next();
            if (((CategoryItem) i).enabled) {
                filtered.add(i);
            }
        }
        ArrayList ids = new ArrayList(V1.i_2.S(filtered));
        Iterator it = filtered.iterator();
        while (it.hasNext()) {
            Object ele = it.next();
            CategoryItem item = (CategoryItem) ele;
            ids.add(item.id);
        }
        this.itemIds = V1.g_2.g0(ids);
        DeferredTask bloqueioTask = new DeferredTask(2, this);
        this.idIndex = new U1.f_2(bloqueioTask);
    }

    public final List getItemsById(String id) {
        e2.b_2.e(id, "id");
        Map itemMap = (Map) idIndex.a();
        List matches = (List) itemMap.get(id);
        // An id with no entry returns V1.o_2.i rather than null, so callers can call isEmpty()
        // directly.
        if (matches == null) {
            return V1.o_2.i;
        } else {
            return matches;
        }
    }

    /**
     * True only for items whose category is enabled, because disabled categories are left out of
     * itemIds.
     */
    public final boolean contains(MediaItem i) {
        e2.b_2.e(i, "i");
        return itemIds.contains(i.category);
    }

    /**
     * Linear scan that returns the first entry with that id, or null. When ids are duplicated, the
     * earliest entry wins.
     */
    public final MediaItem findByNumber(int number) {
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (((MediaItem) next).id == number) {
                return (MediaItem) next;
            }
        }
        return null;
    }
}
