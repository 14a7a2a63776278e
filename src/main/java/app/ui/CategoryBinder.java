/*
 * Binds catalog results and category choices to a CategoryPanel. On a load, the panel keeps the
 * new catalog, hides its spinner and rebuilds its category entries. The previous selection is
 * restored when an entry with the same id still exists; otherwise the first entry is selected.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import app.parental.ParentalUtils;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 binds a loaded catalog to the panel. Any other mode forwards a chosen entry to
 * showCategory.
 */
public final class CategoryBinder implements Function1 {
    public final int mode;
    public final CategoryPanel owner;

    public CategoryBinder(CategoryPanel owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                CategoryData catalog = (CategoryData) obj;
                Intrinsics.checkNotNullParameter(catalog, "c");
                CategoryPanel panel = this.owner;
                // The newest catalog is kept on the panel, so later work on it uses the data that
                // was just bound.
                panel.catalog = catalog;
                panel.progressBar.setVisibility(View.GONE);
                // Entries are built from the catalog for the panel's own category.
                ArrayList items = ParentalUtils.buildCategories(catalog, panel.category);
                CategoryEntry previous = panel.selectedCategory;
                int selection = 0;
                // -1 means no entry matched the previous selection; selection then stays at index
                // 0.
                int match = -1;
                // Linear search by id. For example, if the previous id is at index 2, selection
                // becomes 2. With no previous selection, or no match, the first entry is selected.
                if (previous != null) {
                    Iterator it = items.iterator();
                    int index = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        CategoryEntry entry = (CategoryEntry) it.next();
                        if (Intrinsics.areEqual(entry.id, previous.id)) {
                            match = index;
                            break;
                        }
                        index++;
                    }
                }
                if (match >= 0) {
                    selection = match;
                }
                // Rebuilds the list and selects the chosen index in one call.
                panel.contentHolder.setItems(selection, items);
                // The message depends on the catalog's items, not on the built entries. This
                // branch only shows it and never hides it.
                if (catalog.items.isEmpty()) {
                    TextView emptyView = panel.emptyView;
                    emptyView.setText("Nada por aqui ainda.");
                    emptyView.setVisibility(View.VISIBLE);
                }
                return Unit.INSTANCE;
            default:
                CategoryEntry selected = (CategoryEntry) obj;
                // Throws if the chosen entry is null before it is handed to the panel.
                Intrinsics.checkNotNullParameter(selected, "e");
                this.owner.showCategory(selected);
                return Unit.INSTANCE;
        }
    }
}
