package app.tasks;

import app.util.AppUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.ui.BaseActivity;
import app.ui.CategoryEntry;
import app.ui.ItemClickListener;
import app.ui.ItemListAdapter;
import app.ui.ListItemFactory;
import app.ui.TaskRunnable;
import app.ui.ViewClickHandler;
import app.ui.ViewFactory;
import app.util.LayoutUtils;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * The category list beside (TV) or above (phone) a catalog screen. On TV it is a ListView of rows,
 * on phones a scrolling row of tabs; rows and tabs share the order of items. Choosing one marks it
 * and passes its CategoryEntry to onSelect.
 */
public final class CategoryList {
    public final BaseActivity activity;
    public final Function1 onSelect;
    /**
     * The list on TV, null on phones.
     */
    public final ListView listView;
    /**
     * The tab row. It exists on TV too, where it stays empty.
     */
    public final LinearLayout tabs;
    /**
     * The view to place in the screen; view is the same view.
     */
    public final View root;
    public final View view;
    public List items;

    public CategoryList(BaseActivity activity, Function1 onSelect) {
        this.activity = activity;
        this.onSelect = onSelect;
        this.items = CollectionsKt.emptyList();
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        this.tabs = row;
        if (ViewFactory.isTvDevice(activity)) {
            ListView list = AppUtils.createChannelList(activity);
            this.listView = list;
            this.root = list;
        } else {
            this.listView = null;
            row.setPadding(LayoutUtils.dp(activity, 6), LayoutUtils.dp(activity, 4), LayoutUtils.dp(activity, 6), LayoutUtils.dp(activity, 10));
            HorizontalScrollView scroller = new HorizontalScrollView(activity);
            scroller.setHorizontalScrollBarEnabled(false);
            scroller.setClipToPadding(false);
            scroller.addView(row);
            this.root = scroller;
        }
        this.view = this.root;
    }

    /**
     * Shows items and selects the one at index.
     */
    public final void setItems(int index, List items) {
        this.items = items;
        ListView list = this.listView;
        if (list != null) {
            list.setAdapter(new ItemListAdapter(items, new ListItemFactory(0, this)));
            list.setOnItemClickListener(new ItemClickListener(0, this));
        } else {
            LinearLayout row = this.tabs;
            row.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                CategoryEntry item = (CategoryEntry) items.get(i);
                LinearLayout tab = ViewFactory.buildCategoryRow(this.activity, item.name, null, false, true, new ViewClickHandler(i, 0, this));
                LinearLayout.LayoutParams params = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LayoutUtils.setMargins(params, 0, 0, LayoutUtils.dp(this.activity, 8), 0);
                row.addView(tab, params);
            }
        }
        if (index < items.size()) {
            select(index);
        }
    }

    /**
     * Marks row and tab i and passes item i to onSelect.
     */
    public final void select(int i) {
        new TaskRunnable(this, this.items.get(i), i, 0).invoke();
    }
}
