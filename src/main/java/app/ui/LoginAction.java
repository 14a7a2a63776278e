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
    public final String login;

    @Override
    public final Object invoke() {
        try {
            Unit unit = Unit.INSTANCE;
            int i = this.mode;
            String str = this.login;
            LoginActivity loginActivity = this.activity;
            switch (i) {
                case 0:
                    int i2 = LoginActivity.NONE;
                    // Fails fast on a null activity before the work leaves this thread.
                    loginActivity.getClass();
                    Function0 task = new LoginAction(str, loginActivity, 1);
                    HttpHelper httpHelper = HttpHelper.INSTANCE;
                    HttpHelper.runInBackground(task);
                    return unit;
                case 1:
                    int i3 = LoginActivity.NONE;
                    AppConfig appConfig = AppConfig.INSTANCE;
                    // Only this request adds "enviar". The other recovery request sends the login
                    // alone.
                    JSONObject put = new JSONObject().put("login", str).put("enviar", true);
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    Function0 task2 = new ActionOnClick(loginActivity, AppConfig.postAction("recuperar", put), 1);
                    HttpHelper httpHelper2 = HttpHelper.INSTANCE;
                    HttpHelper.runOnMainThread(task2);
                    return unit;
                default:
                    int i4 = LoginActivity.NONE;
                    AppConfig appConfig2 = AppConfig.INSTANCE;
                    JSONObject put2 = new JSONObject().put("login", str);
                    Intrinsics.checkNotNullExpressionValue(put2, "put(...)");
                    JSONObject postAction = AppConfig.postAction("recuperar", put2);
                    HttpHelper httpHelper3 = HttpHelper.INSTANCE;
                    HttpHelper.runOnMainThread(new RecoverPasswordTask(postAction, loginActivity, str));
                    return unit;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public LoginAction(String str, LoginActivity loginActivity, int i) {
        this.mode = i;
        this.login = str;
        this.activity = loginActivity;
    }

    /**
     * Always mode 0, which schedules mode 1. Other modes come only from the three-argument
     * constructor.
     */
    public LoginAction(LoginActivity loginActivity, String str) {
        this.mode = 0;
        this.activity = loginActivity;
        this.login = str;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
