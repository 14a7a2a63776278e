/*
 * Forwards list selection changes to FocusChangeAction, which highlights the new view only while
 * the list has focus.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import kotlin.jvm.functions.Function1;

public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final Function1 callback;

    public ItemSelectedListener(FocusChangeAction callback) {
        this.callback = callback;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        this.callback.invoke(view);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        // Passing null clears any highlight and leaves no view recorded.
        this.callback.invoke(null);
    }
}
