package app.ui;

import android.view.View;

import com.dalvolix.app.LoginActivity;

import core.VoidResult;

import functions.ResultCallback;

import runtime.Checks;

/**
 * Click actions for the login screen: mode 0 submits, and any other mode opens support.
 */
public final class LoginClickHandler implements ResultCallback {
    public final int mode;
    public final LoginActivity activity;

    public LoginClickHandler(LoginActivity loginActivity, int i) {
        this.mode = i;
        this.activity = loginActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        VoidResult unit = VoidResult.INSTANCE;
        int i = this.mode;
        LoginActivity loginActivity = this.activity;
        View view = (View) obj;
        switch (i) {
            case 0:
                int i2 = LoginActivity.NONE;
                // The clicked view must be non-null, though only the activity is used.
                Checks.checkParameter(view, "it");
                loginActivity.submit();
                return unit;
            default:
                int i3 = LoginActivity.NONE;
                Checks.checkParameter(view, "it");
                loginActivity.openSupport();
                return unit;
        }
    }
}
