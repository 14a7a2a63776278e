/*
 * Keeps at most one child of a list highlighted at a time: the shared Ref remembers the
 * highlighted view, and each call clears that view's selection, scale and elevation before
 * highlighting the new one. FocusListener and ItemSelectedListener both feed views into it, so
 * focus moves and selection changes go through the same path.
 */
package app.ui;

import android.view.View;
import android.widget.AbsListView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import app.util.LayoutUtils;

public final class FocusChangeAction implements Function1 {
    /**
     * Shared holder of the currently highlighted view; any code holding the same Ref sees each
     * change.
     */
    public final Ref.ObjectRef selected;
    public final AbsListView listView;
    public final float scale;

    public FocusChangeAction(Ref.ObjectRef selected, AbsListView listView, float scale) {
        this.selected = selected;
        this.listView = listView;
        this.scale = scale;
    }

    // Resets the previously highlighted view and highlights the new one while the list has focus
    @Override
    public final Object invoke(Object item) {
        Ref.ObjectRef current = this.selected;
        View view = (View)item;
        View previous = (View)current.element;
        if(previous != null) {
            previous.setSelected(false);
            previous.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120L).start();
            previous.setTranslationZ(0.0f);
        }
        // The new view is recorded even when it is not highlighted, so the next call still resets
        // it.
        current.element = view;
        if(view != null && this.listView.hasFocus()) {
            view.setSelected(true);
            float factor = this.scale;
            // A factor of 1 or less only marks the view selected, with no zoom and no 8 dp
            // elevation.
            if(factor > 1.0f) {
                view.animate().scaleX(factor).scaleY(factor).setDuration(140L).start();
                view.setTranslationZ(LayoutUtils.dp(view, 8));
            }
        }
        return Unit.INSTANCE;
    }
}
