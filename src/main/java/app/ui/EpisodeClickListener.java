/*
 * Starts an episode from the details screen when its row is clicked. It resumes from the saved
 * position in the progress object when that position applies.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.DetalheActivity;

import org.json.JSONObject;

public final class EpisodeClickListener implements View.OnClickListener {
    public final Episode episode;
    public final DetalheActivity activity;
    public final JSONObject progress;

    public EpisodeClickListener(JSONObject progress, DetalheActivity activity, Episode episode) {
        this.progress = progress;
        this.activity = activity;
        this.episode = episode;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        JSONObject progress = this.progress;
        // Playback resumes only when a progress record exists, concluido is 0 and posicao is above
        // 30; a posicao of 45 sends 45000, while 30 or a finished episode sends 0.
        long resumeSeconds = (progress == null || progress.optInt("concluido") != 0 || progress.optLong("posicao") <= 30) ? 0L : progress.optLong("posicao");
        this.activity.openEpisode(this.episode, resumeSeconds * 1000);
    }
}
