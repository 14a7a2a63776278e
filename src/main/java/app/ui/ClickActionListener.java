/*
 * Routes a view click to one of three screens by the mode given at construction, with target
 * holding the activity that mode expects. Mode 0 closes the detail screen, mode 1 opens a dialog
 * on the login screen that asks for a user name, e-mail or WhatsApp number, and mode 2 hides the
 * player controls.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import com.dalvolix.app.DetalheActivity;
import com.dalvolix.app.LoginActivity;
import com.dalvolix.app.PlayerActivity;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class ClickActionListener implements View.OnClickListener {
    public final int mode;
    /**
     * Cast to DetalheActivity, LoginActivity or PlayerActivity according to the mode, so a target
     * of another type throws ClassCastException on click.
     */
    public final Object target;

    public ClickActionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        int i = this.mode;
        Object obj = this.target;
        // Any mode other than 0, 1 or 2 ignores the click.
        switch (i) {
            case 0:
                ((DetalheActivity) obj).finish();
                break;
            case 1:
                LoginActivity loginActivity = (LoginActivity) obj;
                loginActivity.getClass();
                ViewFactory appUtils = ViewFactory.defaultInstance;
                EditText input = ViewFactory.createEditTextDefaults(loginActivity, "Usuário, e-mail ou WhatsApp", false, 12);
                // The same EditText goes to the search action and into the dialog, so the action
                // reads what the user typed in the dialog.
                Pair searchButton = new Pair("Buscar", new ActionOnClick(loginActivity, input, 2));
                Pair cancelButton = new Pair("Cancelar", new ActionTask(4));
                List buttons = CollectionsKt.listOf(new Pair[]{searchButton, cancelButton});
                ViewFactory.showOptionsDialog(loginActivity, "Receber meus dados", "Enviamos seu usuário e senha para o e-mail e o WhatsApp cadastrados na sua conta.", buttons, input, null);
                break;
            case 2:
                ((PlayerActivity) obj).hideControls();
                break;
        }
    }
}
