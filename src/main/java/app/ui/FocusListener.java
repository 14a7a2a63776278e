/*
 * Forwards list focus changes to FocusChangeAction: gaining focus passes the list's selected view,
 * and losing focus passes null, which clears the highlight and records no view.
 */
package app.ui;

import android.view.View;
import android.widget.AbsListView;

import kotlin.jvm.functions.Function1;

public final class FocusListener implements View.OnFocusChangeListener {
    public final Function1 callback;
    public final AbsListView listView;

    public FocusListener(FocusChangeAction callback, AbsListView listView) {
        this.callback = callback;
        this.listView = listView;
    }

    @Override  // android.view.View$OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        this.callback.invoke(hasFocus ? this.listView.getSelectedView() : null);
    }
}
