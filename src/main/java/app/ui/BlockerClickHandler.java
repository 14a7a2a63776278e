/*
 * Turns clicks on the blocking screen into activity calls, with the branch fixed by mode. Modes 0
 * and 1 both call showLoading, mode 2 opens support, and any other mode asks for confirmation
 * before logging out. The confirmation dialog wires "Sair" to BlockerAction mode 3, so the logout
 * itself lives there, while "Cancelar" runs ActionTask(1).
 */
package app.ui;

import android.view.View;

import kotlin.collections.CollectionsKt;

import com.dalvolix.app.BloqueioActivity;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class BlockerClickHandler implements Function1 {
    public final int mode;
    public final BloqueioActivity activity;

    public BlockerClickHandler(BloqueioActivity bloqueioActivity, int i) {
        this.mode = i;
        this.activity = bloqueioActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        int i = this.mode;
        BloqueioActivity bloqueioActivity = this.activity;
        View view = (View) obj;
        switch (i) {
            case 0:
                int i2 = BloqueioActivity.NONE;
                // Each branch first checks the clicked view and throws if it is null, before
                // acting on the activity.
                Intrinsics.checkNotNullParameter(view, "it");
                bloqueioActivity.showLoading();
                return unit;
            case 1:
                int i3 = BloqueioActivity.NONE;
                Intrinsics.checkNotNullParameter(view, "it");
                bloqueioActivity.showLoading();
                return unit;
            case 2:
                int i4 = BloqueioActivity.NONE;
                Intrinsics.checkNotNullParameter(view, "it");
                bloqueioActivity.openSupport();
                return unit;
            default:
                int i5 = BloqueioActivity.NONE;
                Intrinsics.checkNotNullParameter(view, "it");
                // The options are shown in list order, so "Sair" comes before "Cancelar".
                ViewFactory.showOptionsDialog(this.activity, "Sair da conta?", "Você vai precisar do usuário e da senha para entrar de novo.", (List) CollectionsKt.listOf(new Pair[]{new Pair("Sair", new BlockerAction(this.activity, 3)), new Pair("Cancelar", new ActionTask(1))}), null, null, true);
                return unit;
        }
    }
}
