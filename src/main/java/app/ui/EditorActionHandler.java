package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvolix.app.LoginActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 expects a LoginActivity and moves focus to senha. Kind 1 submits the login. Any other
 * kind expects a SearchPanel and filters immediately.
 */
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
                View view = loginActivity.senha;
                // Returning true consumes the action, so the default handling is skipped.
                if (view != null) {
                    view.requestFocus();
                    return true;
                }

                Intrinsics.throwUninitializedPropertyAccessException("senha");
                throw null;
            case 1:
                LoginActivity activity = (LoginActivity) this.target;
                int none = LoginActivity.NONE;

                // 6 = IME "done" action, 66 = Enter key
                if (actionId != 6 && (keyEvent == null || keyEvent.getKeyCode() != 66)) {
                    // keyEvent is null for plain IME actions, so then only actionId decides.
                    // Returning false leaves other actions to the default handling.
                    return false;
                }

                activity.submit();
                return true;
            default:
                // Cancels the pending debounced filter so it doesn't run again after this
                // immediate one.
                HttpHelper.removeCallback(((SearchPanel) this.target).debouncer);
                ((SearchPanel) this.target).filter();
                ((SearchPanel) this.target).grid.requestFocus();
                return true;
        }
    }
}
