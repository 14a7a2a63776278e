/*
 * Adapts a plain list for AdapterView widgets and leaves all view creation to the supplied
 * factory.
 */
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

    public ItemListAdapter(List items, Function3 viewFactory) {
        Intrinsics.checkNotNullParameter(items, "itens");
        // Kept by reference, not copied, so later changes to the list show in the count and views
        // once the adapter is notified.
        this.items = items;
        this.viewFactory = viewFactory;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is passed through so the factory can reuse it instead of building a
        // new one.
        return (View) this.viewFactory.invoke(this.items.get(position), Integer.valueOf(position), convertView);
    }
}
