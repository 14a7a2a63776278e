package app.ui;

import android.view.View;

import com.dalvolix.app.MainActivity;

/**
 * One callback class for four owners. The variant decides what type target must be, so the two
 * must be passed together.
 */
public final class ClickHandler implements d2.b_2 {
    public final int variant;
    public final Object target;

    public ClickHandler(int i, Object obj) {
        this.variant = i;
        this.target = obj;
    }

    @Override // d2.b_2
    public final Object b(Object obj) {
        U1.i_2 unit = U1.i_2.a;
        Object obj2 = this.target;
        switch (this.variant) {
            case 0:
                // The title placeholder is hidden only when the callback reports true. On false it
                // stays visible as fallback text.
                if (((Boolean) obj).booleanValue()) {
                    ((CourseCardView) obj2).title.setVisibility(8);
                }
                return unit;
            case 1:
                View view = (View) obj;
                int i = MainActivity.DEFAULT_FLAGS;
                e2.b_2.e(view, "it");
                ((MainActivity) obj2).handleClick();
                return unit;
            case 2:
                Category category = (Category) obj;
                e2.b_2.e(category, "it");
                SearchPanel searchPanel = (SearchPanel) obj2;
                // Filtering runs only when the field holds two or more characters. Shorter text
                // leaves the current results untouched.
                if (searchPanel.searchField.getText().length() >= 2) {
                    searchPanel.filter();
                }
                return unit;
            default:
                Category category2 = (Category) obj;
                e2.b_2.e(category2, "c");
                ((HomeView) obj2).buildLiveChannels(category2);
                return unit;
        }
    }
}
