package app.ui;

import android.view.View;
import android.widget.Toast;

import com.dalvolix.app.DetalheActivity;
import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import org.json.JSONObject;

/**
 * Mode 0 is a focus listener, 1 the play button, 2 the watched toggle, and 3 (second constructor)
 * a button on the player's next-episode overlay. The boolean's meaning depends on the mode.
 */
public final class WatchedToggleHandler implements Function1 {
    public final int mode;
    public final BaseActivity host;
    public final boolean watched;

    public WatchedToggleHandler(DetalheActivity detalheActivity, boolean z, int i) {
        this.mode = i;
        this.host = detalheActivity;
        this.watched = z;
    }

    @Override
    public Object invoke(Object obj) {
        int i = this.mode;
        BaseActivity baseActivity = this.host;
        boolean z = this.watched;
        long j = 0;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                if (((Boolean) obj).booleanValue()) {
                    View view = ((DetalheActivity) baseActivity).backdropView;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fundo");
                        throw null;
                    }
                    // With the flag set, focus dims the backdrop to 40 %, otherwise to 90 %.
                    // Losing focus changes nothing.
                    view.animate().alpha(z ? 0.4f : 0.9f).setDuration(400L).start();
                } else {
                    int i2 = DetalheActivity.defaultValue;
                }
                return unit;
            case 1:
                View view2 = (View) obj;
                int i3 = DetalheActivity.defaultValue;
                Intrinsics.checkNotNullParameter(view2, "it");
                if (z) {
                    // The start position is -1 when the flag is set and 0 otherwise.
                    j = -1;
                }
                ((DetalheActivity) baseActivity).playMovie(j);
                return unit;
            case 2:
                View view3 = (View) obj;
                int i4 = DetalheActivity.defaultValue;
                Intrinsics.checkNotNullParameter(view3, "it");
                DetalheActivity detalheActivity = (DetalheActivity) baseActivity;
                JSONObject jSONObject = detalheActivity.details;
                if (jSONObject != null) {
                    JSONObject optJSONObject = jSONObject.optJSONObject("info");
                    if (optJSONObject != null) {
                        // Duration in seconds from details.info. It stays 0 when details, info or
                        // the key is missing.
                        j = optJSONObject.optInt("duration_secs", 0);
                    }
                }
                // The opposite of the current flag is saved, so a watched item is unmarked and an
                // unwatched one marked. The toast follows the same inverted flag.
                ViewFactory.defaultInstance.saveWatchEntry("vod", detalheActivity.contentId, 0, detalheActivity.title, detalheActivity.posterUrl, 0, 0, detalheActivity.extension, j, !z);
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(detalheActivity, !z ? "Marcado como assistido." : "Desmarcado.", 1).show();
                detalheActivity.renderActions();
                return unit;
            default:
                View view4 = (View) obj;
                int i5 = PlayerActivity.ZERO_VALUE;
                Intrinsics.checkNotNullParameter(view4, "it");
                PlayerActivity playerActivity = (PlayerActivity) baseActivity;
                // True closes the player. False only closes the next-episode overlay and keeps
                // playback open.
                if (z) {
                    playerActivity.finish();
                } else {
                    playerActivity.closeNextEpisodeOverlay();
                }
                return unit;
        }
    }

    public WatchedToggleHandler(boolean z, PlayerActivity playerActivity) {
        this.mode = 3;
        this.watched = z;
        this.host = playerActivity;
    }
}
