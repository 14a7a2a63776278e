/*
 * Holds two jobs that share fields whose meaning depends on the constructor used. Mode 0 is posted
 * by BlockerAction's payment poll and updates the blocking screen from the response. Mode 1 loads
 * one catalog type for MainActivity. It delivers a cached copy at once and reloads it when stale,
 * or loads it directly when there is no cached copy or a reload is forced. Each result is posted
 * to the main thread through CatalogDeliveryAction with a distinct kind: 1, 2 or 3.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolix.app.BloqueioActivity;
import com.dalvolix.app.MainActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ContentLoadTask implements Function0 {
    public final int mode;
    /**
     * In mode 0 this tells whether payment is released. In mode 1 it is the force flag: it skips
     * the cache and is passed to loadCatalog.
     */
    public final boolean paid;
    public final BaseActivity activity;
    /**
     * In mode 0 this is the payment response, which may be null. In mode 1 it is the catalog type
     * string.
     */
    public final Object data;
    /**
     * In mode 0 this is the Ref holder filled by BlockerAction. In mode 1 it is the callback that
     * receives the catalog.
     */
    public final Object state;

    public ContentLoadTask(BloqueioActivity bloqueioActivity, JSONObject jSONObject, boolean z, Ref.BooleanRef booleanHolder) {
        this.mode = 0;
        this.activity = bloqueioActivity;
        this.data = jSONObject;
        this.paid = z;
        this.state = booleanHolder;
    }

    @Override
    public final Object invoke() {
        int mode2 = this.mode;
        Unit unit = Unit.INSTANCE;
        CategoryData categoryData = null;
        TextView textView = null;
        switch (mode2) {
            case 0:
                BloqueioActivity bloqueioActivity = (BloqueioActivity) this.activity;
                // Cleared before any early exit, so the next poll is not held back by a stale
                // loading flag.
                bloqueioActivity.loading = false;
                // A finishing activity, or one already unlocked by logout, ignores the response.
                if (!bloqueioActivity.isFinishing() && !bloqueioActivity.unlocked) {
                    JSONObject jSONObject = (JSONObject) this.data;
                    if (jSONObject != null && jSONObject.optBoolean("ok")) {
                        // A released payment with a holder of true unlocks the screen. Otherwise
                        // the response is checked for paga, and then for cancelada.
                        if (!this.paid || !((Ref.BooleanRef) this.state).element) {
                            if (!jSONObject.optBoolean("paga")) {
                                // A cancelada response calls showLoading again only when counter
                                // is above 0.
                                if (bloqueioActivity.counter > 0 && jSONObject.optBoolean("cancelada")) {
                                    bloqueioActivity.showLoading();
                                    break;
                                }
                            } else {
                                String str;
                                // The longer message is used when payment is released but the
                                // holder is still false. For example, the login was not yet
                                // re-validated.
                                if (this.paid) {
                                    str = "Pagamento confirmado! Estamos liberando seu acesso no servidor. Isso pode levar alguns minutos.";
                                } else {
                                    str = "Pagamento confirmado! Liberando o seu acesso…";
                                }
                                View area = bloqueioActivity.area;
                                if (area == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("area");
                                    throw null;
                                }
                                // The message is written into the second child of the view tagged
                                // "espera". If that view or child is missing, or is not a
                                // TextView, nothing is shown.
                                LinearLayout linearLayout = (LinearLayout) area.findViewWithTag("espera");
                                if (linearLayout != null) {
                                    View childAt = linearLayout.getChildAt(1);
                                    if (childAt instanceof TextView) {
                                        textView = (TextView) childAt;
                                    }
                                    if (textView != null) {
                                        textView.setText(str);
                                    }
                                }
                                break;
                            }
                        } else {
                            bloqueioActivity.showUnlocked();
                            break;
                        }
                    }
                }
                break;
            default:
                MainActivity mainActivity = (MainActivity) this.activity;
                String tipo = (String) this.data;
                // A forced load never reads the cache, so it always takes the direct-load path
                // below.
                if (!this.paid) {
                    categoryData = CatalogRepository.cachedCatalog(mainActivity, tipo);
                }
                Function1 resultCallback = (Function1) this.state;
                CatalogDeliveryAction delivery;
                if (categoryData != null) {
                    HttpHelper httpHelper = HttpHelper.INSTANCE;
                    // The cached copy is delivered first, as kind 1, so the screen fills before
                    // any reload.
                    HttpHelper.runOnMainThread(new CatalogDeliveryAction(mainActivity, resultCallback, categoryData, 1));
                    // A fresh cache ends the job. A stale one is reloaded with force true and
                    // delivered a second time, as kind 2.
                    if (!CatalogRepository.isStale(tipo)) {
                        return unit;
                    }
                    CategoryData refreshed = CatalogRepository.loadCatalog(mainActivity, tipo, true);
                    delivery = new CatalogDeliveryAction(mainActivity, resultCallback, refreshed, 2);
                } else {
                    // With no cached copy, the catalog is loaded with the caller's force flag and
                    // delivered as kind 3.
                    CategoryData loaded = CatalogRepository.loadCatalog(mainActivity, tipo, this.paid);
                    HttpHelper httpHelper2 = HttpHelper.INSTANCE;
                    delivery = new CatalogDeliveryAction(mainActivity, resultCallback, loaded, 3);
                }
                HttpHelper.runOnMainThread(delivery);
                return unit;
        }
        return unit;
    }

    public ContentLoadTask(boolean force, MainActivity mainActivity, String tipo, Function1 resultCallback) {
        this.mode = 1;
        this.paid = force;
        this.activity = mainActivity;
        this.data = tipo;
        this.state = resultCallback;
    }
}
