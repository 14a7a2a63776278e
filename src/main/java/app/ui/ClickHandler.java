/*
 * One Function1 class serves four unrelated UI actions, chosen by the variant given with the
 * target object. The target is cast to the type that variant expects, so a mismatched pair fails
 * with ClassCastException when invoked. Every branch returns Unit.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ClickHandler implements Function1 {
    public final int variant;
    public final Object target;

    public ClickHandler(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override // Function1
    public final Object invoke(Object arg) {
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (this.variant) {
            case 0:
                // Variant 0 is the image-load callback created in PosterCardView.bind. A true
                // result hides the text title that sits under the thumbnail.
                if (((Boolean) arg).booleanValue()) {
                    ((PosterCardView) target).title.setVisibility(View.GONE);
                }
                return unit;
            case 1:
                View view = (View) arg;
                Intrinsics.checkNotNullParameter(view, "it");
                ((MainActivity) target).toggleSideMenu();
                return unit;
            case 2:
                CategoryData category = (CategoryData) arg;
                Intrinsics.checkNotNullParameter(category, "it");
                SearchPanel searchPanel = (SearchPanel) target;
                // Filtering runs only when the search field holds at least two characters. The
                // chosen category itself is not read here.
                if (searchPanel.searchField.getText().length() >= 2) {
                    searchPanel.filter();
                }
                return unit;
            // Any variant other than 0, 1 or 2 rebuilds the home view's live rows for the given
            // category.
            default:
                CategoryData category2 = (CategoryData) arg;
                Intrinsics.checkNotNullParameter(category2, "c");
                ((HomeView) target).buildLiveRows(category2);
                return unit;
        }
    }
}
