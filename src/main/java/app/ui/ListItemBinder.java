/*
 * Binds one row of the player's episode list. For each Episode it looks up saved progress by
 * episode id, derives a status text and an icon, and passes them with the row view to
 * AppUtils.bindListRow. The progress map and PlayerActivity.contentId are read on each call, so a
 * row reflects their state at bind time.
 */
package app.ui;

import app.util.AppUtils;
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

    public ListItemBinder(LinkedHashMap progress, PlayerActivity activity) {
        this.progress = progress;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object item, Object position, Object convertView) {
        Episode episode = (Episode) item;
        View view = (View) convertView;
        Intrinsics.checkNotNullParameter(episode, "e");
        int episodeId = episode.id;
        JSONObject entry = (JSONObject) this.progress.get(Integer.valueOf(episodeId));
        PlayerActivity playerActivity = this.activity;
        String status = "";
        // Status priority is: the episode currently playing, then a completed entry ("concluido"
        // equals 1), then a percentage of position over duration; otherwise the status stays
        // empty. Example: posicao 450 and duracao 1800 give 450*100/1800 = 25, shown as "25%".
        if (episodeId == playerActivity.contentId) {
            status = "assistindo";
        } else if (entry != null && entry.optInt("concluido") == 1) {
            status = "assistido";
        } else if (entry != null && entry.optLong("duracao") > 0) {
            // Multiplying before the long division keeps small progress from truncating to 0. The
            // duracao > 0 check above prevents division by zero.
            status = (entry.optLong("posicao") * 100) / entry.optLong("duracao") + "%";
        }

        String title = EpisodeParser.episodeTitle(episode, EpisodeParser.defaultTitle);
        ButtonKind icon;
        // The current episode always gets PLAY. Other episodes get CHECK only when completed, and
        // null (no icon) otherwise.
        if (episodeId != playerActivity.contentId) {
            icon = (entry == null || entry.optInt("concluido") != 1) ? null : ButtonKind.CHECK;
        } else {
            icon = ButtonKind.PLAY;
        }
        return AppUtils.bindListRow(playerActivity, view, episode.number + ". " + title, icon, status);
    }
}
