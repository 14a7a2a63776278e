package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.dalvolix.app.MainActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives a loaded CategoryData for one home row: type 0 is live channels, 1 is movies, and any
 * other type is series. Each row is built at most once per HomeView, but task runs on every
 * delivery.
 */
public final class ContentLoadHandler implements d2.b_2 {
    public final int type;
    public final HomeView home;
    public final d2.a_2 task;

    public ContentLoadHandler(HomeView homeView, BloqueioTask task, int type) {
        this.type = type;
        this.home = homeView;
        this.task = task;
    }

    @Override
    public final Object b(Object p0) {
        switch (type) {
            case 0: {
                CategoryData c = (CategoryData) p0;
                e2.b_2.e(c, "c");
                HomeView homeView = home;
                // liveLoaded keeps a repeated delivery from rebuilding the live section.
                if (!homeView.liveLoaded) {
                    homeView.buildLiveChannels(c);
                    homeView.liveLoaded = true;
                }
                task.d();
                return U1.i_2.a;
            }
            case 1: {
                HomeView homeView = home;
                d2.a_2 task = this.task;
                CategoryData c = (CategoryData) p0;
                e2.b_2.e(c, "c");
                // vodReady is set on every delivery, even when the row was already built.
                homeView.vodReady = true;
                if (!homeView.vodLoaded) {
                    ViewGroup vodRow = homeView.featuredRow;
                    // The row is cleared first so old cards are not kept next to the new shelf.
                    vodRow.removeAllViews();
                    U1.d_2 turmas = homeView.pickRecommendations(HomeView.filterByRating(c));
                    List listData = (List) turmas.i;
                    boolean z = (Boolean) turmas.j;
                    // An empty pick leaves the row empty but still marks it loaded, so a later
                    // delivery does not retry it.
                    if (!listData.isEmpty()) {
                        // The flag from the pick chooses the shelf title: new arrivals versus
                        // personal picks.
                        String retry = z ? "Filmes recém-chegados" : "Filmes para você";
                        ViewUpdater updater = new ViewUpdater(homeView, 1);
                        MainActivity context = homeView.activity;
                        ShelfView shelf = new ShelfView(context, retry, updater);
                        for (MediaItem item : (List<MediaItem>) listData) {
                            String name = item.name;
                            MainActivity ctx = homeView.activity;
                            int card = ctx.getCardWidth();
                            ItemClickAction racionais = new ItemClickAction(homeView, item, c, 1);
                            View view = ViewFactory.buildTitleCard(ctx, name, item.cover, card, item.subtitle, racionais, 224);
                            ShelfView.addItem(shelf, view);
                        }
                        vodRow.addView(shelf);
                    }
                    homeView.vodLoaded = true;
                }
                // Banners are taken from the movie catalog only when the carousel has no slides or
                // the config lists no banners. bannersFromVod stops this from repeating.
                if (!homeView.bannersFromVod) {
                    List slides = homeView.carousel.getSlides();
                    if (slides.isEmpty()) {
                        homeView.showFeaturedBanners(c);
                        homeView.bannersFromVod = true;
                    } else {
                        AppConfig appConfig = AppConfig.instance;
                        JSONObject config = AppConfig.config;
                        JSONArray banners = config.optJSONArray("banners");
                        // A missing banners array counts as zero banners.
                        if ((banners != null ? banners.length() : 0) == 0) {
                            homeView.showFeaturedBanners(c);
                            homeView.bannersFromVod = true;
                        }
                    }
                }
                // Recommendations are rebuilt on every delivery, after the row and the banners.
                homeView.buildRecommendations();
                task.d();
                return U1.i_2.a;
            }
            default: {
                CategoryData c = (CategoryData) p0;
                e2.b_2.e(c, "c");
                HomeView homeView = home;
                // The series path mirrors the movie path but has no banner step.
                homeView.seriesReady = true;
                if (!homeView.seriesLoaded) {
                    ViewGroup viewGroup = homeView.extraRow;
                    viewGroup.removeAllViews();
                    U1.d_2 horizontalScroll = homeView.pickRecommendations(HomeView.filterByRating(c));
                    List shelf = (List) horizontalScroll.i;
                    boolean z = (Boolean) horizontalScroll.j;
                    if (!shelf.isEmpty()) {
                        String titulo = z ? "Séries com episódios novos" : "Séries para assistir";
                        ViewUpdater horizontalScrollView = new ViewUpdater(homeView, 0);
                        MainActivity context = homeView.activity;
                        ShelfView wrap = new ShelfView(context, titulo, horizontalScrollView);
                        // Cards use click type 0, whereas movie cards use type 1.
                        for (MediaItem c0 : (List<MediaItem>) shelf) {
                            String name = c0.name;
                            int card = context.getCardWidth();
                            ItemClickAction action = new ItemClickAction(homeView, c0, c, 0);
                            String subtitle = c0.subtitle;
                            View card1 = ViewFactory.buildTitleCard(context, name, c0.cover, card, subtitle, action, 224);
                            ShelfView.addItem(wrap, card1);
                        }
                        viewGroup.addView(wrap);
                    }
                    homeView.seriesLoaded = true;
                }
                homeView.buildRecommendations();
                task.d();
                return U1.i_2.a;
            }
        }
    }
}
