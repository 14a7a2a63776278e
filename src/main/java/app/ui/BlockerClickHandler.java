package app.ui;

import android.view.View;

import collections.ListUtils2;

import com.dalvolix.app.BloqueioActivity;

import core.DialogButton;
import core.VoidResult;

import functions.ResultCallback;

import runtime.Checks;

/**
 * Click actions for the block screen: modes 0 and 1 both show loading, 2 opens support, and any
 * other mode asks to sign out.
 */
public final class BlockerClickHandler implements ResultCallback {
    public final int mode;
    public final BloqueioActivity activity;

    public BlockerClickHandler(BloqueioActivity bloqueioActivity, int i) {
        this.mode = i;
        this.activity = bloqueioActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        VoidResult unit = VoidResult.INSTANCE;
        int i = this.mode;
        BloqueioActivity bloqueioActivity = this.activity;
        View view = (View) obj;
        switch (i) {
            case 0:
                int i2 = BloqueioActivity.NONE;
                Checks.checkParameter(view, "it");
                bloqueioActivity.showLoading();
                return unit;
            case 1:
                int i3 = BloqueioActivity.NONE;
                Checks.checkParameter(view, "it");
                bloqueioActivity.showLoading();
                return unit;
            case 2:
                int i4 = BloqueioActivity.NONE;
                Checks.checkParameter(view, "it");
                bloqueioActivity.openSupport();
                return unit;
            default:
                int i5 = BloqueioActivity.NONE;
                Checks.checkParameter(view, "it");
                // "Sair" runs BlockerAction mode 3, which removes stored credentials and returns
                // to login. "Cancelar" runs ActionTask 1.
                ViewFactory.showOptionsDialog(ViewFactory.helperInstance, this.activity, "Sair da conta?", "Você vai precisar do usuário e da senha para entrar de novo.", ListUtils2.listOf(new DialogButton[]{new DialogButton("Sair", new BlockerAction(this.activity, 3)), new DialogButton("Cancelar", new ActionTask(1))}), null, null, 112);
                return unit;
        }
    }
}
