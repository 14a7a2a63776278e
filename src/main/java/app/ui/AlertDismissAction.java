package app.ui;

import android.view.View;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/**
 * "Fechar" on a home alert strip (kind 6): the alert id is kept out for the life of the home view
 * and the strip stored in holder is removed from the notices; the server is told it was seen.
 */
public final class AlertDismissAction implements Function0 {
    public final HomeView home;
    public final int alertId;
    public final Ref.ObjectRef holder;
    public final int kind;

    public AlertDismissAction(HomeView home, int alertId, Ref.ObjectRef holder, int kind) {
        this.home = home;
        this.alertId = alertId;
        this.holder = holder;
        this.kind = kind;
    }

    @Override // Function0
    public final Object invoke() {
        this.home.dismissedAlertIds.add(this.alertId);
        View card = (View) this.holder.element;
        if (card != null) {
            this.home.accountBox.removeView(card);
        }
        HttpHelper.runInBackground(new ApiRequestTask(new JSONObject(Collections.singletonMap("id", this.alertId)), 1));
        return Unit.INSTANCE;
    }
}
