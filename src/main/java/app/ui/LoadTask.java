package app.ui;

import com.dalvolix.app.PlayerActivity;

import java.util.List;

import org.json.JSONObject;

public final class LoadTask implements d2.a_2 {
    public final int variant;
    public final int itemId;
    public final PlayerActivity activity;

    /**
     * Argument order: itemId, activity, then variant.
     */
    public LoadTask(int i, PlayerActivity playerActivity, int i2) {
        this.variant = i2;
        this.itemId = i;
        this.activity = playerActivity;
    }

    /**
     * Fetches on the calling thread and posts the result to the main thread. Variant 0 loads
     * series episodes; the others load a short EPG.
     */
    @Override
    public final Object d() {
        switch (this.variant) {
            case 0:
                int i = PlayerActivity.DEFAULT_FLAGS;
                String str = CatalogRepository.serverUrl;
                int i1 = this.itemId;
                JSONObject o = CatalogRepository.getSeriesInfo(i1);
                List episodes = EpisodeParser.parseEpisodes(o);
                MainThread mainThread = MainThread.instance;
                MainThread.runOnMainThread(new EpgLoadTask(episodes, i1, o, this.activity, 1));
                return U1.i_2.a;
            default:
                int i2 = PlayerActivity.DEFAULT_FLAGS;
                String str2 = CatalogRepository.serverUrl;
                int i3 = this.itemId;
                List epg = CatalogRepository.fetchShortEpg(i3, 2);
                MainThread mainThread2 = MainThread.instance;
                MainThread.runOnMainThread(new TaskRunnable(i3, this.activity, epg, 2));
                return U1.i_2.a;
        }
    }
}
