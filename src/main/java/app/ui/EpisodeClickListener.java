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
        int detalheStability = DetalheActivity.stability;
        JSONObject jSONObject = this.progress;
        // Resumes only unfinished episodes watched past 30 s; otherwise, or with no progress,
        // playback starts at 0. Seconds become milliseconds, so 125 gives 125000.
        long optLong = (jSONObject == null || jSONObject.optInt("concluido") != 0 || jSONObject.optLong("posicao") <= 30) ? 0L : jSONObject.optLong("posicao");
        this.activity.openEpisode(this.episode, optLong * 1000);
    }
}
