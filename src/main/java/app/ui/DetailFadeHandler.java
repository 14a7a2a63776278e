/*
 * One Kotlin callback class serves three detail-screen events, chosen by the mode fixed at
 * construction. Mode 0 receives a Boolean focus flag, and the other modes receive the clicked
 * View.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.DetalheActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

// Detail screen callbacks: backdrop fade on focus, play button and favorite toggle.
public final class DetailFadeHandler implements Function1 {
    public final int mode;
    public final DetalheActivity activity;

    public DetailFadeHandler(DetalheActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object obj) {
        DetalheActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                boolean hasFocus = ((Boolean) obj).booleanValue();
                // Only gaining focus starts the fade; losing focus leaves the backdrop alpha as it
                // is.
                if (hasFocus) {
                    View backdrop = activity.backdropView;
                    // The backdrop is a late-initialized view, so reaching this before it is set
                    // throws instead of fading.
                    if (backdrop == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fundo");
                        throw null;
                    }
                    backdrop.animate().alpha(0.4f).setDuration(500L).start();
                }
                return Unit.INSTANCE;
            case 1:
                View view2 = (View) obj;
                Intrinsics.checkNotNullParameter(view2, "it");
                // Every play click in this mode passes zero as the start position.
                activity.playMovie(0L);
                return Unit.INSTANCE;
            default:
                View view3 = (View) obj;
                Intrinsics.checkNotNullParameter(view3, "it");
                ViewFactory.toggleFavorite(activity.contentType, activity.contentId, activity.title, activity.posterUrl, activity.extension);
                // Redrawn after the toggle so the action buttons reflect the new favorite state.
                activity.renderActions();
                return Unit.INSTANCE;
        }
    }
}
