/*
 * Background work for PlayerActivity, with variant choosing what to fetch. Variant 0 loads series
 * info and parses its episodes; any other variant fetches a short EPG for a channel. itemId is a
 * series id or a channel id depending on the variant. Both branches hand their results to
 * HttpHelper.runOnMainThread, so the UI update runs on the main thread.
 */
package app.ui;

import com.dalvolix.app.PlayerActivity;

import java.util.List;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LoadTask implements Function0 {
    public final int variant;
    public final int itemId;
    public final PlayerActivity activity;

    public LoadTask(int itemId, PlayerActivity activity, int variant) {
        this.variant = variant;
        this.itemId = itemId;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                int i = PlayerActivity.DEFAULT_FLAGS;
                String str = CatalogRepository.baseUrl;
                int seriesId = this.itemId;
                // The catalog fetch and the parsing run on whichever thread invokes this task,
                // before the hand-off to the main thread.
                JSONObject seriesInfo = CatalogRepository.getSeriesInfo(seriesId);
                List episodes = EpisodeParser.parseEpisodes(seriesInfo);
                HttpHelper mainThread = HttpHelper.INSTANCE;
                // The hand-off carries the parsed episodes, the series id and the raw series info,
                // so the activity can use either form.
                HttpHelper.runOnMainThread(new EpgLoadTask(episodes, seriesId, seriesInfo, this.activity, 1));
                return Unit.INSTANCE;
            default:
                int i2 = PlayerActivity.DEFAULT_FLAGS;
                String str2 = CatalogRepository.baseUrl;
                int channelId = this.itemId;
                List epg = CatalogRepository.shortEpg(channelId, 2);
                HttpHelper mainThread2 = HttpHelper.INSTANCE;
                // The channel id travels with the EPG list, so the main-thread task knows which
                // channel the data belongs to.
                HttpHelper.runOnMainThread(new TaskRunnable(channelId, this.activity, epg, 2));
                return Unit.INSTANCE;
        }
    }
}
