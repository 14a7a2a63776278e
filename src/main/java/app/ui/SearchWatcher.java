/*
 * Debounces search typing: each change cancels the panel's pending debouncer and posts it again
 * 450 ms later, so it runs only after 450 ms without edits.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchWatcher implements TextWatcher {
    public final SearchPanel panel;

    public SearchWatcher(SearchPanel searchPanel) {
        this.panel = searchPanel;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        SearchPanel searchPanel = this.panel;
        // Removing first keeps at most one run pending. Without it, each keystroke would queue
        // another run.
        HttpHelper.removeCallback(searchPanel.debouncer);
        HttpHelper.postDelayed(450L, searchPanel.debouncer);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
