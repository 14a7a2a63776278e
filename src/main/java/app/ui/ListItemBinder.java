package app.ui;

import android.support.v4.media.session.SessionUtils;
import android.view.View;

import com.dalvolix.app.PlayerActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class ListItemBinder implements Function3 {
    public final Map progress;
    public final PlayerActivity activity;

    public ListItemBinder(LinkedHashMap linkedHashMap, PlayerActivity playerActivity) {
        this.progress = linkedHashMap;
        this.activity = playerActivity;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object num, Object obj2) {
        Episode episode = (Episode) obj;
        View view = (View) obj2;
        int i = PlayerActivity.DEFAULT_FLAGS;
        Intrinsics.checkNotNullParameter(episode, "e");
        int i2 = episode.id;
        JSONObject entry = (JSONObject) this.progress.get(Integer.valueOf(i2));
        PlayerActivity playerActivity = this.activity;
        String str = "";
        // Precedence: the episode now playing, then a completed one, then a percentage. The
        // percentage is shown only when duracao is positive, which avoids division by zero.
        if (i2 == playerActivity.contentId) {
            str = "assistindo";
        } else if (entry != null && entry.optInt("concluido") == 1) {
            str = "assistido";
        } else if (entry != null && entry.optLong("duracao") > 0) {
            // Integer percent. For example, posicao 90000 of duracao 360000 gives "25%".
            str = (entry.optLong("posicao") * 100) / entry.optLong("duracao") + "%";
        }

        String str2 = EpisodeParser.episodeTitle(episode, EpisodeParser.defaultTitle);
        ButtonKind icon;
        if (i2 != playerActivity.contentId) {
            icon = (entry == null || entry.optInt("concluido") != 1) ? null : ButtonKind.CHECK;
        } else {
            icon = ButtonKind.PLAY;
        }
        return SessionUtils.g0(playerActivity, view, episode.number + ". " + str2, icon, str);
    }
}
