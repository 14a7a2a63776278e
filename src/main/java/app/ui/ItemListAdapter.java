package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

// List adapter whose item views are built by the given factory (item, position, recycled view).
public final class ItemListAdapter extends BaseAdapter {
    public final List items;
    public final Function3 viewFactory;

    public ItemListAdapter(List list, Function3 function3) {
        Intrinsics.checkNotNullParameter(list, "itens");
        this.items = list;
        this.viewFactory = function3;
    }

    @Override
    public int getCount() {
        // The caller's list is read live. A change to it shows only after the adapter is told the
        // data changed.
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they do not follow an item when the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view, which may be null, goes to the factory, and the factory decides
        // whether to reuse it.
        return (View) this.viewFactory.invoke(this.items.get(i), Integer.valueOf(i), view);
    }
}
