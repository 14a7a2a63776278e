/*
 * Handles four detail and player events chosen by mode, and each one uses the flag fixed at
 * construction in its own way. Mode 0 reacts to a Boolean focus flag and the other modes to a
 * clicked View. host is cast to DetalheActivity for modes 0 to 2 and to PlayerActivity for mode 3.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.dalvolix.app.DetalheActivity;
import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import org.json.JSONObject;

public final class WatchedToggleHandler implements Function1 {
    public final int mode;
    public final BaseActivity host;
    public final boolean watched;

    public WatchedToggleHandler(DetalheActivity activity, boolean flag, int mode) {
        this.mode = mode;
        this.host = activity;
        this.watched = flag;
    }

    @Override
    public Object invoke(Object obj) {
        int mode = this.mode;
        BaseActivity baseActivity = this.host;
        boolean flag = this.watched;
        long position = 0;
        Unit unit = Unit.INSTANCE;
        switch (mode) {
            case 0:
                if (((Boolean) obj).booleanValue()) {
                    View backdrop = ((DetalheActivity) baseActivity).backdropView;
                    if (backdrop == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fundo");
                        throw null;
                    }
                    // With the flag set, the backdrop fades to 0.4, otherwise to 0.9, over 400 ms;
                    // losing focus changes nothing.
                    backdrop.animate().alpha(flag ? 0.4f : 0.9f).setDuration(400L).start();
                }
                return unit;
            case 1:
                View view2 = (View) obj;
                Intrinsics.checkNotNullParameter(view2, "it");
                if (flag) {
                    // The flag picks the start position: -1 when it is set, 0 otherwise.
                    position = -1;
                }
                ((DetalheActivity) baseActivity).playMovie(position);
                return unit;
            case 2:
                View view3 = (View) obj;
                Intrinsics.checkNotNullParameter(view3, "it");
                DetalheActivity detalheActivity = (DetalheActivity) baseActivity;
                JSONObject details = detalheActivity.details;
                if (details != null) {
                    JSONObject info = details.optJSONObject("info");
                    if (info != null) {
                        // Duration in seconds comes from details.info.duration_secs, or stays 0
                        // when details, info or the key is missing.
                        position = info.optInt("duration_secs", 0);
                    }
                }
                // The entry is written with the negated flag, so an item shown as watched is
                // unmarked and an unwatched one is marked; the toast wording follows the same
                // negation.
                ViewFactory.defaultInstance.saveWatchEntry("vod", detalheActivity.contentId, 0, detalheActivity.title, detalheActivity.posterUrl, 0, 0, detalheActivity.extension, position, !flag);
                Toast.makeText(detalheActivity, !flag ? "Marcado como assistido." : "Desmarcado.", Toast.LENGTH_LONG).show();
                // Re-rendered so the action buttons show the new watched state.
                detalheActivity.renderActions();
                return unit;
            default:
                View view4 = (View) obj;
                Intrinsics.checkNotNullParameter(view4, "it");
                PlayerActivity playerActivity = (PlayerActivity) baseActivity;
                if (flag) {
                    playerActivity.finish();
                } else {
                    playerActivity.closeNextEpisodeOverlay();
                }
                return unit;
        }
    }

    /**
     * Fixes mode 3, where atEnd decides whether the click leaves the player or only closes the
     * next-episode overlay.
     */
    public WatchedToggleHandler(boolean atEnd, PlayerActivity activity) {
        this.mode = 3;
        this.watched = atEnd;
        this.host = activity;
    }
}
