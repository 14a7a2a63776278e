package app.ui;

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

    public CategoryBinder(CategoryPanel owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                CategoryData categoryData = (CategoryData) obj;
                Intrinsics.checkNotNullParameter(categoryData, "c");
                CategoryPanel categoryPage = this.owner;
                categoryPage.catalog = categoryData;
                categoryPage.progressBar.setVisibility(8);
                ArrayList items = ParentalUtils.buildCategories(categoryData, categoryPage.category);
                // Restores the previous selection by label. The first matching label wins, and
                // with no match or no selection, index 0 is used.
                EpisodeInfo episodeInfo = categoryPage.selectedCategory;
                int i = 0;
                int i2 = -1;
                if (episodeInfo != null) {
                    Iterator it = items.iterator();
                    int i3 = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        EpisodeInfo episodeInfo2 = (EpisodeInfo) it.next();
                        if (Intrinsics.areEqual(episodeInfo2.label, episodeInfo.label)) {
                            i2 = i3;
                            break;
                        }
                        i3++;
                    }
                }
                if (i2 >= 0) {
                    i = i2;
                }
                categoryPage.contentHolder.setItems(i, items);
                // The hint is based on the catalog's entries, not the built list. It is only ever
                // shown here, never hidden.
                if (categoryData.entries.isEmpty()) {
                    TextView emptyView = categoryPage.emptyView;
                    emptyView.setText("Nada por aqui ainda.");
                    emptyView.setVisibility(0);
                }
                return Unit.INSTANCE;
            default:
                EpisodeInfo selected = (EpisodeInfo) obj;
                Intrinsics.checkNotNullParameter(selected, "e");
                this.owner.showCategory(selected);
                return Unit.INSTANCE;
        }
    }
}
