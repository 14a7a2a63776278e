/*
 * Handles password recovery for the login screen. Mode 0 hands the work to a background thread as
 * mode 1. Modes 1 and above post "recuperar" with the login and pass the response to a callback on
 * the main thread. Mode 1 passes the response to ActionOnClick mode 1. Any other mode passes it to
 * RecoverPasswordTask, together with the login so the result can refer back to it.
 */
package app.ui;

import com.dalvolix.app.LoginActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Login-screen work, chosen by mode: 0 moves to a background thread and runs mode 1. Mode 1
 * requests recovery with "enviar". Other modes request recovery without it and pass the result to
 * RecoverPasswordTask.
 */
public final class LoginAction implements Function0 {
    public final int mode;
    public final LoginActivity activity;
    /**
     * Sent as the login field of every recovery request.
     */
    public final String login;

    @Override
    public final Object invoke() {
        try {
            Unit unit = Unit.INSTANCE;
            int mode = this.mode;
            String login = this.login;
            LoginActivity activity = this.activity;
            switch (mode) {
                case 0:
                    int i2 = LoginActivity.NONE;
                    // Calling getClass throws if activity is null, before any work is scheduled.
                    activity.getClass();
                    Function0 task = new LoginAction(login, activity, 1);
                    HttpHelper httpHelper = HttpHelper.INSTANCE;
                    HttpHelper.runInBackground(task);
                    return unit;
                case 1:
                    int i3 = LoginActivity.NONE;
                    AppConfig appConfig = AppConfig.INSTANCE;
                    // put returns the same object, so the chain builds one body holding both login
                    // and enviar.
                    JSONObject sendRequest = new JSONObject().put("login", login).put("enviar", true);
                    Intrinsics.checkNotNullExpressionValue(sendRequest, "put(...)");
                    // postAction returns the response itself, so the request finishes inside this
                    // call, before the callback is posted.
                    Function0 onResult = new ActionOnClick(activity, AppConfig.postAction("recuperar", sendRequest), 1);
                    HttpHelper httpHelper2 = HttpHelper.INSTANCE;
                    HttpHelper.runOnMainThread(onResult);
                    return unit;
                default:
                    int i4 = LoginActivity.NONE;
                    AppConfig appConfig2 = AppConfig.INSTANCE;
                    JSONObject request = new JSONObject().put("login", login);
                    Intrinsics.checkNotNullExpressionValue(request, "put(...)");
                    // Unlike mode 1, this body has no enviar field.
                    JSONObject response = AppConfig.postAction("recuperar", request);
                    HttpHelper httpHelper3 = HttpHelper.INSTANCE;
                    HttpHelper.runOnMainThread(new RecoverPasswordTask(response, activity, login));
                    return unit;
            }
        } catch (Throwable thrown) {
            // A JSONException from put propagates unchanged instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Used for modes 1 and above, including the mode 1 task that mode 0 creates.
     */
    public LoginAction(String login, LoginActivity activity, int mode) {
        this.mode = mode;
        this.login = login;
        this.activity = activity;
    }

    /**
     * Entry point used by the login screen; it always builds mode 0.
     */
    public LoginAction(LoginActivity activity, String login) {
        this.mode = 0;
        this.activity = activity;
        this.login = login;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
