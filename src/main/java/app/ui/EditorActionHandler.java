/*
 * Editor-action handler for two login fields and a search field, chosen by kind. Kind 0 moves
 * focus to the password field, kind 1 submits the login on Done or Enter, and any other kind runs
 * the search filter at once and moves focus to the results grid.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dalvolix.app.LoginActivity;

import kotlin.jvm.internal.Intrinsics;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final Object target;
    public final int kind;

    public EditorActionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                LoginActivity loginActivity = (LoginActivity) this.target;
                View passwordField = loginActivity.senha;
                if (passwordField != null) {
                    passwordField.requestFocus();
                    return true;
                }

                // senha is a late-set field, so an action before it is assigned throws instead of
                // returning.
                Intrinsics.throwUninitializedPropertyAccessException("senha");
                throw null;
            case 1:
                LoginActivity activity = (LoginActivity) this.target;

                // Returning false for other actions leaves the event unconsumed, so the system
                // applies its default handling.
                if (actionId != EditorInfo.IME_ACTION_DONE && (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }

                activity.submit();
                return true;
            default:
                // The pending debounced run is cancelled first, so the filter does not run twice:
                // once now and again when the delay ends.
                HttpHelper.removeCallback(((SearchPanel) this.target).debouncer);
                ((SearchPanel) this.target).filter();
                ((SearchPanel) this.target).grid.requestFocus();
                return true;
        }
    }
}
