/*
 * Maps clicks on the login screen to activity calls: mode 0 submits the form, and any other mode
 * opens support. Each branch throws first if the click delivers a null view.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.LoginActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class LoginClickHandler implements Function1 {
    public final int mode;
    public final LoginActivity activity;

    public LoginClickHandler(LoginActivity loginActivity, int mode) {
        this.mode = mode;
        this.activity = loginActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        int mode = this.mode;
        LoginActivity loginActivity = this.activity;
        View view = (View) obj;
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "it");
                loginActivity.submit();
                return unit;
            default:
                Intrinsics.checkNotNullParameter(view, "it");
                loginActivity.openSupport();
                return unit;
        }
    }
}
