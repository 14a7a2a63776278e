/*
 * Toggles an episode's watched state on a long press, then redraws the details screen's episode
 * list and action area so they show the new state.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.DetalheActivity;

import org.json.JSONObject;

public final class EpisodeLongClickListener implements View.OnLongClickListener {
    public final JSONObject watched;
    public final DetalheActivity activity;
    public final Episode episode;

    public EpisodeLongClickListener(JSONObject watched, DetalheActivity activity, Episode episode) {
        this.watched = watched;
        this.activity = activity;
        this.episode = episode;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        JSONObject watched = this.watched;
        // Only a record with concluido equal to 1 counts as watched, so the press marks it
        // unwatched; a null record or any other value marks it watched.
        boolean markWatched = !(watched != null && watched.optInt("concluido") == 1);
        DetalheActivity detalheActivity = this.activity;
        detalheActivity.markEpisodeWatched(this.episode, markWatched, true);
        // Both redraws come after the state change so the views read the updated mark.
        detalheActivity.renderEpisodes();
        detalheActivity.renderActions();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
