/*
 * Receives a loaded CategoryData and fills one part of HomeView's home screen with it. Type 0
 * builds the live rows, type 1 builds the movie shelf and may fill the banner carousel, and any
 * other type builds the series shelf. Flags on HomeView let each row be built once, even when
 * invoke runs again. Every branch ends by running task, and the movie and series branches also
 * call buildRecommendations.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.dalvolix.app.MainActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ContentLoadHandler implements Function1 {
    public final int type;
    public final HomeView home;
    public final Function0 task;

    public ContentLoadHandler(HomeView homeView, ActionOnClick task, int type) {
        this.type = type;
        this.home = homeView;
        this.task = task;
    }

    @Override
    public final Object invoke(Object loaded) {
        switch (type) {
            case 0: {
                CategoryData c = (CategoryData) loaded;
                Intrinsics.checkNotNullParameter(c, "c");
                HomeView homeView = home;
                // When liveLoaded is already true, a later delivery skips the rebuild but still
                // runs task.
                if (!homeView.liveLoaded) {
                    homeView.buildLiveRows(c);
                    homeView.liveLoaded = true;
                }
                task.invoke();
                return Unit.INSTANCE;
            }
            case 1: {
                HomeView homeView = home;
                Function0 task = this.task;
                CategoryData c = (CategoryData) loaded;
                Intrinsics.checkNotNullParameter(c, "c");
                // vodReady is set before the vodLoaded check, so each delivery marks movies as
                // ready even when the shelf is not rebuilt.
                homeView.vodReady = true;
                if (!homeView.vodLoaded) {
                    ViewGroup vodRow = homeView.featuredRow;
                    // The row is cleared before the shelf is added. If the picked list is empty,
                    // the row stays empty.
                    vodRow.removeAllViews();
                    // pickRecommendations works on the rating-filtered catalog and returns the
                    // items plus a flag. When the flag is true the shelf is titled as newly
                    // arrived films, otherwise as films for you.
                    Pair pick = homeView.pickRecommendations(HomeView.filterByRating(c));
                    List items = (List) pick.getFirst();
                    boolean hasRecent = (Boolean) pick.getSecond();
                    if (!items.isEmpty()) {
                        String title = hasRecent ? "Filmes recém-chegados" : "Filmes para você";
                        ViewUpdater updater = new ViewUpdater(homeView, 1);
                        MainActivity context = homeView.activity;
                        ShelfView shelf = new ShelfView(context, title, updater);
                        for (MediaItem item : (List<MediaItem>) items) {
                            String name = item.name;
                            MainActivity ctx = homeView.activity;
                            int cardWidth = ctx.getCardWidth();
                            // Each card gets an ItemClickAction of type 1, which opens the item
                            // through activity.openItem together with this catalog c.
                            ItemClickAction action = new ItemClickAction(homeView, item, c, 1);
                            ViewGroup card = ViewFactory.buildTitleCard(ctx, name, item.cover, cardWidth, item.rating, action, 224);
                            ShelfView.addItem(shelf, card);
                        }
                        vodRow.addView(shelf);
                    }
                    // Set even when no items were picked, so an empty result is not rebuilt on the
                    // next delivery.
                    homeView.vodLoaded = true;
                }
                // Movie banners fill the carousel only when it has no slides, or when the config's
                // "banners" array is missing or empty. For example, with 3 slides and 2 configured
                // banners nothing changes, while with 3 slides and 0 banners showFeaturedBanners
                // runs. Once bannersFromVod is set, this step is skipped.
                if (!homeView.bannersFromVod) {
                    List slides = homeView.carousel.getSlides();
                    if (slides.isEmpty()) {
                        homeView.showFeaturedBanners(c);
                        homeView.bannersFromVod = true;
                    } else {
                        JSONObject config = AppConfig.config;
                        JSONArray banners = config.optJSONArray("banners");
                        if ((banners != null ? banners.length() : 0) == 0) {
                            homeView.showFeaturedBanners(c);
                            homeView.bannersFromVod = true;
                        }
                    }
                }
                // Runs on every delivery, whatever the flags above decided.
                homeView.buildRecommendations();
                task.invoke();
                return Unit.INSTANCE;
            }
            default: {
                CategoryData c = (CategoryData) loaded;
                Intrinsics.checkNotNullParameter(c, "c");
                HomeView homeView = home;
                // As in the movie branch, seriesReady is set on every delivery, and the
                // seriesLoaded guard limits the rebuild to once. This branch has no banner step.
                homeView.seriesReady = true;
                if (!homeView.seriesLoaded) {
                    ViewGroup seriesRow = homeView.extraRow;
                    seriesRow.removeAllViews();
                    Pair pick = homeView.pickRecommendations(HomeView.filterByRating(c));
                    List items = (List) pick.getFirst();
                    boolean hasRecent = (Boolean) pick.getSecond();
                    if (!items.isEmpty()) {
                        String titulo = hasRecent ? "Séries com episódios novos" : "Séries para assistir";
                        ViewUpdater updater = new ViewUpdater(homeView, 0);
                        MainActivity context = homeView.activity;
                        ShelfView shelf = new ShelfView(context, titulo, updater);
                        for (MediaItem item : (List<MediaItem>) items) {
                            String name = item.name;
                            int cardWidth = context.getCardWidth();
                            // Series cards use ItemClickAction type 0, which also ends in
                            // activity.openItem with catalog c.
                            ItemClickAction action = new ItemClickAction(homeView, item, c, 0);
                            String subtitle = item.rating;
                            ViewGroup card = ViewFactory.buildTitleCard(context, name, item.cover, cardWidth, subtitle, action, 224);
                            ShelfView.addItem(shelf, card);
                        }
                        seriesRow.addView(shelf);
                    }
                    homeView.seriesLoaded = true;
                }
                homeView.buildRecommendations();
                task.invoke();
                return Unit.INSTANCE;
            }
        }
    }
}
