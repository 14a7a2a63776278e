/*
 * Builds, entirely in code, a detail screen for a movie ("vod") or a series from intent extras,
 * and fills it in stages. onCreate reads the extras, builds the view tree and keeps its containers
 * in fields, starts the poster and backdrop image loads, renders the action buttons once, then
 * passes a DeferredTask to HttpHelper.runInBackground. renderActions, renderSeasons and
 * renderEpisodes each empty their container and rebuild it from contentType, contentId, details,
 * episodes and selectedSeason, so they can be re-run after any of those change. openEpisode and
 * playMovie start PlayerActivity with extras, and markEpisodeWatched records a watch entry through
 * ViewFactory.defaultInstance.
 */
package com.dalvolix.app;

import app.ui.ViewFactory;
import app.ui.BaseActivity;
import app.ui.CatalogRepository;
import app.ui.Episode;
import app.ui.EpisodeClickListener;
import app.ui.EpisodeLongClickListener;
import app.ui.EpisodeOpenHandler;
import app.ui.EpisodeParser;
import app.ui.ClickActionListener;
import app.ui.HttpHelper;
import app.ui.ButtonKind;
import app.ui.IconDrawable;
import app.ui.ImageCache;
import app.ui.DeferredTask;
import app.ui.PlaybackActionHandler;
import app.ui.ProfileSelectAction;
import app.ui.SeasonTabBinder;
import app.ui.ThemeManager;
import app.ui.DetailFadeHandler;
import app.ui.WatchedToggleHandler;
import app.ui.WidthUpdater;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.util.LayoutUtils;

import app.parental.ParentalUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public final class DetalheActivity extends BaseActivity {
    /**
     * Starts empty. With no episodes, renderActions shows no play button for a series and
     * renderEpisodes lists no rows until the list is replaced. List order matters: the first
     * element is the default episode to play, and the element after the last watched one is
     * offered next.
     */
    public List<Episode> episodes = CollectionsKt.emptyList();
    /**
     * Vertical box placed below the synopsis and above the season tabs.
     */
    public LinearLayout extraContainer;
    /**
     * Comes from the "ext" extra and is sent to the player only for movies; episodes send their
     * own extension instead.
     */
    public String extension = "";
    /**
     * Stays null until assigned outside onCreate. While it is null, onResume skips re-rendering
     * and renderActions finds no trailer.
     */
    public JSONObject details;
    /**
     * Only "vod" selects the movie branches. renderActions and the header label treat every other
     * value as a series, while onResume re-renders episodes only for the exact value "series".
     */
    public String contentType = "vod";
    /**
     * Is 0 when the intent has no "id" extra, and keys every progress, favourite and
     * episode-history lookup.
     */
    public int contentId;
    public String title = "";
    public String posterUrl = "";
    /**
     * Starts at 1. renderSeasons highlights the tab equal to it and renderEpisodes lists only
     * episodes whose season equals it, so a series without a season 1 shows no rows until it
     * changes.
     */
    public int selectedSeason = 1;
    public TextView synopsisView;
    public ImageView backdropView;
    /**
     * Indeterminate spinner added under the buttons; nothing in this class hides it.
     */
    public ProgressBar loadingIndicator;
    public ImageView posterView;
    public TextView metaLabel;
    public LinearLayout episodesContainer;
    public LinearLayout buttonsContainer;
    public LinearLayout seasonsContainer;

    @Override
    public final void onResume() {
        super.onResume();
        if (details != null) {
            renderActions();
            if (Intrinsics.areEqual(contentType, "series")) {
                renderEpisodes();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extra = getIntent().getStringExtra("tipo");
        // Every string extra falls back to a default ("vod" or ""), so later string building and
        // comparisons never meet null.
        contentType = extra == null ? "vod" : extra;
        contentId = getIntent().getIntExtra("id", 0);
        extra = getIntent().getStringExtra("nome");
        this.title = extra == null ? "" : extra;
        extra = getIntent().getStringExtra("capa");
        this.posterUrl = extra == null ? "" : extra;
        extra = getIntent().getStringExtra("ext");
        extension = extra != null ? extra : "";
        // Side margin is the parental edge padding plus 8 dp, converted to pixels; it is reused
        // for the content padding and the back button's left margin.
        int margin = LayoutUtils.dp(this, ParentalUtils.edgePaddingDp(this) + 8);
        // The wide layout, used on a dark theme or a TV, fills the screen with the backdrop.
        // Otherwise the backdrop takes 58% of screen height, e.g. 1113 px on a 1920 px screen.
        boolean wide = isTv() || ViewFactory.isTvDevice(this);
        ViewFactory helper = ViewFactory.helperInstance;
        FrameLayout root = new FrameLayout(this);
        root.setBackground(ThemeManager.buildBackground(this, false));
        ImageView backdrop = new ImageView(this);
        backdrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The backdrop starts fully transparent; onCreate itself never raises the alpha, and the
        // image load at the end of onCreate is given a callback that knows whether the layout is
        // wide.
        backdrop.setAlpha(0.0F);
        backdropView = backdrop;
        int backdropHeight;
        if (wide) {
            backdropHeight = LayoutParams.MATCH_PARENT;
        } else {
            backdropHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.58F);
        }
        root.addView(backdropView, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, backdropHeight));
        // Wide layout stacks two full-screen veils over the backdrop: a left-to-right fade from
        // 97% to 20% background colour, and a bottom-to-top fade from solid background to
        // transparent, so text on the left and at the bottom stays readable.
        if (wide) {
            View veil1 = new View(this);
            veil1.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ThemeManager.withAlpha(0.97F, ThemeManager.colorBackground), ThemeManager.withAlpha(0.75F, ThemeManager.colorBackground), ThemeManager.withAlpha(0.2F, ThemeManager.colorBackground)}));
            root.addView(veil1, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            View veil2 = new View(this);
            veil2.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{ThemeManager.colorBackground, 0}));
            root.addView(veil2, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            View veil = new View(this);
            // Four evenly spaced colour stops over the backdrop height: solid at the bottom and at
            // one third up, 55% at two thirds, transparent at the top, so the lower third blends
            // into the page background.
            veil.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{ThemeManager.colorBackground, ThemeManager.colorBackground, ThemeManager.withAlpha(0.55F, ThemeManager.colorBackground), 0}));
            root.addView(veil, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, backdropHeight));
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setClipChildren(false);
        content.setClipToPadding(false);
        // Narrow padding is 40% of the screen height, so the content starts inside the 58%
        // backdrop and overlaps it; on a 1920 px screen the text begins at 768 px, over a backdrop
        // that ends at 1113 px.
        int topPadding = wide ? LayoutUtils.dp(content, Integer.valueOf(44)) : (int) (content.getResources().getDisplayMetrics().heightPixels * 0.4F);
        content.setPadding(margin, topPadding, margin, LayoutUtils.dp(content, 48));
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setClipChildren(false);
        ImageView poster = new ImageView(this);
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutUtils.clipToRadius(poster, LayoutUtils.dp(poster, ThemeManager.cardRadius));
        int surface = ThemeManager.colorSurface2;
        poster.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(poster, ThemeManager.cardRadius), surface, 0, 0));
        posterView = poster;
        // The poster is attached only in the wide layout. In the narrow layout posterView still
        // exists and still receives an image load, but it is never shown.
        if (wide) {
            LinearLayout.LayoutParams posterLp = LayoutUtils.linearParams(LayoutUtils.dp(this, 190), LayoutUtils.dp(this, 285));
            LayoutUtils.setMargins(posterLp, 0, 0, LayoutUtils.dp(this, 32), 0);
            header.addView(poster, posterLp);
        }
        LinearLayout textColumn = new LinearLayout(this);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        textColumn.setClipChildren(false);
        // Any type other than "vod" is labelled as a series here.
        String typeText = Intrinsics.areEqual(contentType, "vod") ? "Filme" : "Série";
        metaLabel = ViewFactory.createStyledText(this, typeText, 13.0F, ThemeManager.colorPrimary, true, 0, 32);
        textColumn.addView(metaLabel);
        TextView titleLabel = ViewFactory.createTextView(this, CatalogRepository.cleanTitle(title), isTv() ? 36.0F : 28.0F, ThemeManager.colorText, true, 3);
        titleLabel.setLineSpacing(0.0F, 1.0F);
        LinearLayout.LayoutParams titleLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(titleLp, 0, LayoutUtils.dp(this, 8), 0, 0);
        textColumn.addView(titleLabel, titleLp);
        LinearLayout buttonsBox = new LinearLayout(this);
        buttonsBox.setOrientation(LinearLayout.VERTICAL);
        buttonsBox.setClipChildren(false);
        buttonsContainer = buttonsBox;
        LinearLayout.LayoutParams buttonsLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(buttonsLp, 0, LayoutUtils.dp(this, 20), 0, 0);
        textColumn.addView(buttonsBox, buttonsLp);
        ProgressBar progress = new ProgressBar(this);
        progress.setIndeterminate(true);
        Drawable indeterminateDrawable = progress.getIndeterminateDrawable();
        // getIndeterminateDrawable can return null, hence the check before tinting.
        if (indeterminateDrawable != null) {
            indeterminateDrawable.setTint(ThemeManager.colorPrimary);
        }
        loadingIndicator = progress;
        LinearLayout.LayoutParams progressLp = LayoutUtils.linearParams(LayoutUtils.dp(this, 30), LayoutUtils.dp(this, 30));
        LayoutUtils.setMargins(progressLp, 0, LayoutUtils.dp(this, 14), 0, 0);
        textColumn.addView(progress, progressLp);
        // Zero width with weight 1 makes the text column take whatever width the poster leaves in
        // the header row.
        header.addView(textColumn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
        content.addView(header, LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts with empty text; the view is kept in synopsisView so other code can fill it.
        TextView synopsis = ViewFactory.createStyledText(this, "", 15.0F, ThemeManager.withAlpha(0.85F, ThemeManager.colorText), false, isTv() ? 5 : 10, 16);
        synopsis.setLineSpacing(0.0F, 1.35F);
        synopsisView = synopsis;
        LinearLayout.LayoutParams synopsisLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(synopsisLp, 0, LayoutUtils.dp(this, 20), 0, 0);
        content.addView(synopsis, synopsisLp);
        LinearLayout extraBox = new LinearLayout(this);
        extraBox.setOrientation(LinearLayout.VERTICAL);
        extraBox.setClipChildren(false);
        extraContainer = extraBox;
        content.addView(extraBox, LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout chips = new LinearLayout(this);
        chips.setOrientation(LinearLayout.HORIZONTAL);
        chips.setClipChildren(false);
        seasonsContainer = chips;
        // Season tabs sit in a horizontal scroller without a scrollbar, so a long list of seasons
        // can scroll sideways instead of wrapping.
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setClipChildren(false);
        scroll.addView(seasonsContainer);
        LinearLayout.LayoutParams scrollLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(scrollLp, 0, LayoutUtils.dp(this, 30), 0, 0);
        content.addView(scroll, scrollLp);
        LinearLayout episodesBox = new LinearLayout(this);
        episodesBox.setOrientation(LinearLayout.VERTICAL);
        episodesBox.setClipChildren(false);
        episodesContainer = episodesBox;
        LinearLayout.LayoutParams episodesLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(episodesLp, 0, LayoutUtils.dp(this, 14), 0, 0);
        content.addView(episodesBox, episodesLp);
        // All content shares one vertical ScrollView, and setClipChildren(false) here and on the
        // inner boxes lets focus-scaled rows draw past their parent bounds.
        ScrollView contentScroll = new ScrollView(this);
        contentScroll.setVerticalScrollBarEnabled(false);
        contentScroll.setClipChildren(false);
        contentScroll.addView(content);
        // The scroll content goes above the veils and the back button is added last, so the button
        // stays on top while the content scrolls.
        root.addView(contentScroll, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView backButton = new ImageView(this);
        backButton.setImageDrawable(new IconDrawable(ButtonKind.VOLTAR, ThemeManager.colorText));
        backButton.setPadding(LayoutUtils.dp(backButton, 9), LayoutUtils.dp(backButton, 9), LayoutUtils.dp(backButton, 9), LayoutUtils.dp(backButton, 9));
        int backgroundColor = ThemeManager.withAlpha(0.45F, ThemeManager.colorBackground);
        backButton.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(backButton, 22), backgroundColor, 0, 0));
        backButton.setOnClickListener(new ClickActionListener(0, this));
        int width = LayoutUtils.dp(this, 44);
        int height = LayoutUtils.dp(this, 44);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.START);
        lp.leftMargin = margin;
        lp.topMargin = LayoutUtils.dp(this, 18);
        root.addView(backButton, lp);
        setContentView(root);
        // Poster is decoded for a 190 dp width, matching the wide-layout poster size.
        ImageCache.loadImage(posterView, posterUrl, LayoutUtils.dp(this, 190), null, 24);
        // Backdrop decode width is the screen width capped at 1600 px, e.g. 1600 on a 2560 px
        // screen and 1080 on a 1080 px screen.
        ImageCache.loadImage(backdropView, posterUrl, Math.min(getResources().getDisplayMetrics().widthPixels, 1600), new WatchedToggleHandler(this, wide, 0), 8);
        // First render happens before details and episodes are loaded: a movie gets its play,
        // watched, list and trailer buttons (with an empty trailer key), and a series gets only
        // the list and trailer buttons.
        renderActions();
        HttpHelper.runInBackground(new DeferredTask(3, this));
    }

    /**
     * Rebuilds the action area from stored progress, favourites, details and episodes. It builds
     * three groups: one main play view (which can be null), secondary buttons and media buttons.
     * It then lays them out either in one scrolling row or stacked, and finally sets initial focus
     * if nothing is focused.
     */
    public final void renderActions() {
        buttonsContainer.removeAllViews();
        boolean touchFriendly = isTv() || ViewFactory.isTvDevice(this);
        final ArrayList<View> buttons = new ArrayList<>();
        final ArrayList<View> mediaButtons = new ArrayList<>();
        ButtonKind icon = ButtonKind.PLAY;
        View playView;
        if (Intrinsics.areEqual(contentType, "vod")) {
            JSONObject progress = ViewFactory.findProgress(contentId, "vod");
            // Resume needs an unfinished entry and a position above 30. optInt and optLong read
            // missing keys as 0, so with no saved position a movie offers "Assistir". A position
            // of 95 gives "Continuar de " plus formatTime(95) and adds a "Do início" button.
            boolean canResume = progress != null && progress.optInt("concluido") == 0 && progress.optLong("posicao") > 30L;
            String label;
            if (canResume) {
                label = "Continuar de ".concat(ViewFactory.formatTime(progress.optLong("posicao")));
            } else {
                label = "Assistir";
            }
            playView = ViewFactory.buildCategoryRowDefaults(this, label, icon, true, false, new WatchedToggleHandler(this, canResume, 1), 16);
            if (canResume) {
                buttons.add(ViewFactory.buildCategoryRowDefaults(this, "Do início", ButtonKind.RECOMECAR, false, false, new DetailFadeHandler(this, 1), 24));
            }
        } else if (!episodes.isEmpty()) {
            // The default is the first episode from position 0. The latest history entry for this
            // series can change that choice if its id is found in the list.
            JSONObject last = ViewFactory.findLatestEpisode(contentId);
            Episode nextEp = CollectionsKt.first(episodes);
            String label = "Assistir T" + nextEp.season + ":E" + nextEp.number;
            long startAt = 0L;
            if (last != null) {
                int index = 0;
                Iterator<Episode> iterator = episodes.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        // The id was not found in the list; -1 keeps the default first episode and
                        // label.
                        index = -1;
                        break;
                    }
                    if (iterator.next().id == last.optInt("id")) {
                        break;
                    }
                    index++;
                }
                if (index >= 0) {
                    int nextIndex = index + 1;
                    // Finished episode with a following one: offer the next episode from position
                    // 0. If the finished episode is the last in the list, or concluido is neither
                    // 0 nor 1, the default first episode stays.
                    if (last.optInt("concluido") == 1 && nextIndex < episodes.size()) {
                        nextEp = episodes.get(nextIndex);
                        label = "Próximo: T" + nextEp.season + ":E" + nextEp.number;
                    } else if (last.optInt("concluido") == 0) {
                        nextEp = episodes.get(index);
                        // Saved position is multiplied by 1000 for the start value, e.g. 754
                        // becomes 754000.
                        startAt = last.optLong("posicao") * 1000;
                        label = "Continuar T" + nextEp.season + ":E" + nextEp.number;
                    }
                }
            }
            playView = ViewFactory.buildCategoryRowDefaults(this, label, icon, true, false, new EpisodeOpenHandler(this, nextEp, startAt), 16);
        } else {
            playView = null;
        }
        // The watched toggle exists only for movies; series mark watched status per episode or per
        // season in renderEpisodes.
        if (Intrinsics.areEqual(contentType, "vod")) {
            JSONObject progress = ViewFactory.findProgress(contentId, "vod");
            boolean watched = progress != null && progress.optInt("concluido") == 1;
            buttons.add(ViewFactory.buildCategoryRowDefaults(this, watched ? "Assistido" : "Marcar como assistido", ButtonKind.CHECK, false, false,
                    new WatchedToggleHandler(this, watched, 2), 24));
        }
        String favoriteKey = contentType;
        boolean inMyList = ViewFactory.isFavorite(contentId, favoriteKey);
        // Label and icon follow the current favourite state for this id and type, so each
        // re-render reflects a toggle.
        mediaButtons.add(ViewFactory.buildCategoryRowDefaults(this, inMyList ? "Na minha lista" : "Minha lista", inMyList ? ButtonKind.ESTRELA_CHEIA : ButtonKind.ESTRELA, false, false,
                new DetailFadeHandler(this, 2), 24));
        JSONObject info;
        String trailerUrl;
        if (details != null && (info = details.optJSONObject("info")) != null) {
            trailerUrl = info.optString("youtube_trailer");
        } else {
            trailerUrl = null;
        }
        // The trailer id is kept only when it has 6 to 20 characters and no spaces.
        String trailerId = StringsKt.trim(trailerUrl == null ? "" : trailerUrl).toString();
        int length = trailerId.length();
        if (6 > length || length >= 21 || StringsKt.contains(trailerId, " ", false)) {
            trailerId = null;
        }
        // The trailer button is added on every call, with an empty key when no usable id exists.
        String trailerKey = trailerId != null ? trailerId : "";
        mediaButtons.add(ViewFactory.buildCategoryRowDefaults(this, "Trailer", ButtonKind.FILME, false, false, new PlaybackActionHandler(trailerKey, this, 0), 24));
        // Same test as the wide layout in onCreate. All buttons go in one horizontally scrolling
        // row, play first, then the secondary buttons, then the media buttons, each with a 12 dp
        // left margin.
        if (touchFriendly) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setClipChildren(false);
            if (playView != null) {
                LinearLayout.LayoutParams playLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LayoutUtils.setMargins(playLp, LayoutUtils.dp(this, 12), 0, 0, 0);
                row.addView(playView, playLp);
            }
            for (View button : CollectionsKt.plus(buttons, mediaButtons)) {
                LinearLayout.LayoutParams btnLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LayoutUtils.setMargins(btnLp, LayoutUtils.dp(this, 12), 0, 0, 0);
                row.addView(button, btnLp);
            }
            HorizontalScrollView buttonsScroll = new HorizontalScrollView(this);
            buttonsScroll.setHorizontalScrollBarEnabled(false);
            buttonsScroll.setClipChildren(false);
            buttonsScroll.addView(row);
            buttonsContainer.addView(buttonsScroll, LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            // Narrow layout stacks the play view and each secondary button vertically with 14 dp
            // top gaps, then puts the media buttons side by side.
            buttonsContainer.setGravity(Gravity.START);
            if (playView != null) {
                buttonsContainer.addView(playView, LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            for (View button : buttons) {
                LinearLayout.LayoutParams btnLp2 = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LayoutUtils.setMargins(btnLp2, 0, LayoutUtils.dp(this, 14), 0, 0);
                buttonsContainer.addView(button, btnLp2);
            }
            if (!mediaButtons.isEmpty()) {
                LinearLayout mediaRow = new LinearLayout(this);
                mediaRow.setOrientation(LinearLayout.HORIZONTAL);
                mediaRow.setClipChildren(false);
                int btnIdx = 0;
                for (View button : mediaButtons) {
                    LinearLayout.LayoutParams mediaLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Every media button except the last gets a 14 dp right gap; with the two
                    // media buttons built above, the first gets 14 dp and the second 0.
                    int right = btnIdx < mediaButtons.size() - 1 ? LayoutUtils.dp(this, Integer.valueOf(14)) : 0;
                    LayoutUtils.setMargins(mediaLp, 0, 0, right, 0);
                    mediaRow.addView(button, mediaLp);
                    btnIdx++;
                }
                LinearLayout.LayoutParams mediaRowLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LayoutUtils.setMargins(mediaRowLp, 0, LayoutUtils.dp(this, 14), 0, 0);
                buttonsContainer.addView(mediaRow, mediaRowLp);
            }
        }
        // Initial focus, for D-pad use, is set only when no view in the window and no button in
        // this area has focus. It goes to the play view, else the first secondary button, else the
        // first media button.
        if (!buttonsContainer.hasFocus() && getCurrentFocus() == null) {
            if (playView == null) {
                playView = CollectionsKt.firstOrNull(buttons);
                if (playView == null) {
                    playView = CollectionsKt.firstOrNull(mediaButtons);
                }
            }
            if (playView != null) {
                playView.requestFocus();
            }
        }
    }

    /**
     * Clears the tab row. An empty list leaves it empty. Exactly one season shows a plain
     * "Episódios" heading instead of tabs. Two or more give one tab per entry in list order, each
     * binding its season and the full list. Duplicate entries make duplicate tabs, and no tab is
     * highlighted if selectedSeason is not among them.
     */
    public final void renderSeasons(List<Integer> seasons) {
        seasonsContainer.removeAllViews();
        int size = seasons.size();
        ViewFactory helper = ViewFactory.helperInstance;
        if (size <= 1) {
            if (seasons.size() == 1) {
                seasonsContainer.addView(ViewFactory.createStyledText(this, "Episódios", 20.0F, ThemeManager.colorText, true, 0, 32));
            }
            return;
        }
        Iterator iterator = seasons.iterator();
        while (iterator.hasNext()) {
            int season = ((Number) iterator.next()).intValue();
            LinearLayout button = ViewFactory.buildCategoryRowDefaults(this, "Temporada " + season, null, season == selectedSeason, true,
                    new SeasonTabBinder(this, season, seasons), 4);
            LinearLayout.LayoutParams lp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            LayoutUtils.setMargins(lp, 0, 0, LayoutUtils.dp(this, 10), 0);
            seasonsContainer.addView(button, lp);
        }
    }

    public final void renderEpisodes() {
        episodesContainer.removeAllViews();
        // Watch history for this series, looked up below by episode id.
        LinkedHashMap watchedEpisodes = ViewFactory.mapEpisodesBySeries(contentId);
        ArrayList<Episode> seasonEpisodes = new ArrayList<>();
        for (Episode episode : episodes) {
            if (episode.season == selectedSeason) {
                seasonEpisodes.add(episode);
            }
        }
        boolean allWatched = false;
        // A season with no episodes counts as not all watched, so its button offers to mark the
        // season.
        if (!seasonEpisodes.isEmpty()) {
            allWatched = true;
            for (Episode episode : seasonEpisodes) {
                JSONObject entry = (JSONObject) watchedEpisodes.get(episode.id);
                if (entry == null || entry.optInt("concluido") != 1) {
                    allWatched = false;
                    break;
                }
            }
        }
        int watchedCount = 0;
        for (Episode episode : seasonEpisodes) {
            JSONObject entry = (JSONObject) watchedEpisodes.get(episode.id);
            if (entry != null && entry.optInt("concluido") == 1) {
                watchedCount++;
            }
        }
        LinearLayout seasonControls = new LinearLayout(this);
        seasonControls.setOrientation(LinearLayout.HORIZONTAL);
        seasonControls.setGravity(Gravity.CENTER_VERTICAL);
        ViewFactory helper = ViewFactory.helperInstance;
        // Example: 10 episodes with 1 finished gives "10 episódios · 1 assistido"; with 3 finished
        // it gives "10 episódios · 3 assistidos".
        String label = seasonEpisodes.size() + " episódios · " + watchedCount + " assistido" + (watchedCount == 1 ? "" : "s");
        seasonControls.addView(ViewFactory.createStyledText(this, label, 14.0F, ThemeManager.colorTextMuted, false, 0, 48), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
        // The button's action gets the season's episodes, this activity and the current
        // all-watched flag.
        seasonControls.addView(ViewFactory.buildCategoryRowDefaults(this, allWatched ? "Desmarcar a temporada" : "Marcar a temporada como assistida", ButtonKind.CHECK, false,
                true, new ProfileSelectAction(seasonEpisodes, this, allWatched), 8));
        LinearLayout.LayoutParams controlsLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(controlsLp, 0, 0, 0, LayoutUtils.dp(this, 12));
        episodesContainer.addView(seasonControls, controlsLp);
        // Same filter and order as seasonEpisodes, built again for the row loop.
        ArrayList<Episode> seasonList = new ArrayList<>();
        for (Episode episode : episodes) {
            if (episode.season == selectedSeason) {
                seasonList.add(episode);
            }
        }
        for (Episode episode : seasonList) {
            LinearLayout listContainer = episodesContainer;
            JSONObject entry = (JSONObject) watchedEpisodes.get(episode.id);
            float cornerRadiusDp = LayoutUtils.dp(this, ThemeManager.cornerRadius);
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setFocusable(true);
            row.setClickable(true);
            row.setPadding(LayoutUtils.dp(row, 10), LayoutUtils.dp(row, 10), LayoutUtils.dp(row, 16),
                    LayoutUtils.dp(row, 10));
            // Row background is a state selector of two rounded shapes: 70% surface, and surface2
            // with a 2 dp primary-colour border.
            row.setBackground(ViewFactory.createStateSelector(ViewFactory.createRoundedDrawable(cornerRadiusDp, ThemeManager.withAlpha(0.7F, ThemeManager.colorSurface), 0, 0),
                    ViewFactory.createRoundedDrawable(cornerRadiusDp, ThemeManager.colorSurface2, ThemeManager.colorPrimary, LayoutUtils.dp(row, 2))));
            int thumbWidth = LayoutUtils.dp(row, isTv() ? 200 : 140);
            FrameLayout thumb = new FrameLayout(this);
            int surface = ThemeManager.colorSurface2;
            thumb.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(thumb, 10), surface, 0, 0));
            LayoutUtils.clipToRadius(thumb, LayoutUtils.dp(thumb, 10));
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int number = episode.number;
            TextView numberLabel = ViewFactory.createStyledText(this, "E" + number, 22.0F, ThemeManager.colorTextMuted, true, 0, 32);
            numberLabel.setGravity(Gravity.CENTER);
            thumb.addView(numberLabel, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The image is added after the number label, so it draws on top; "E5" shows only where
            // no image has been drawn.
            thumb.addView(imageView, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageCache.loadImage(imageView, episode.image, thumbWidth, null, 24);
            long duration;
            if (entry != null) {
                duration = entry.optLong("duracao");
            } else {
                duration = 0L;
            }
            // A progress bar is drawn only with a history entry and a positive duration, which
            // also avoids dividing by zero. Finished shows full; otherwise the ratio is the
            // position over the duration, e.g. 600 / 2400 = 0.25.
            if (entry != null && duration > 0L) {
                float ratio = entry.optInt("concluido") == 1 ? 1.0F : (float) entry.optLong("posicao") / duration;
                FrameLayout progressTrack = new FrameLayout(this);
                progressTrack.setBackgroundColor(ThemeManager.withAlpha(0.25F, -1));
                View progressFill = new View(this);
                progressFill.setBackgroundColor(ThemeManager.colorPrimary);
                progressTrack.addView(progressFill, LayoutUtils.frameParams(0, LayoutParams.MATCH_PARENT));
                // The fill starts zero wide. post queues WidthUpdater on the track's message queue
                // with the ratio, so it runs after this method has finished building the row.
                progressTrack.post(new WidthUpdater(progressFill, progressTrack, ratio));
                int trackHeight = LayoutUtils.dp(row, 4);
                thumb.addView(progressTrack, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, trackHeight, Gravity.BOTTOM));
            }
            // Thumbnail is 16:9 with integer division, e.g. 420 px wide gives 3780 / 16 = 236 px
            // high.
            LinearLayout.LayoutParams thumbLp = LayoutUtils.linearParams(thumbWidth, thumbWidth * 9 / 16);
            LayoutUtils.setMargins(thumbLp, 0, 0, LayoutUtils.dp(row, 16), 0);
            row.addView(thumb, thumbLp);
            LinearLayout textColumn = new LinearLayout(this);
            textColumn.setOrientation(LinearLayout.VERTICAL);
            boolean watched = entry != null && entry.optInt("concluido") == 1;
            textColumn.addView(ViewFactory.createTextView(this, number + ". " + EpisodeParser.episodeTitle(episode, CatalogRepository.cleanTitle(title)), 16.0F, ThemeManager.colorText, true, 2));
            LinearLayout badgeRow = new LinearLayout(this);
            badgeRow.setOrientation(LinearLayout.HORIZONTAL);
            badgeRow.setGravity(Gravity.CENTER_VERTICAL);
            // At most one status badge: a check for finished episodes, otherwise "Parou em" plus
            // the saved position when a progress bar was drawn.
            if (watched) {
                TextView badge = ViewFactory.buildBadge(this, "\u2713 Assistido", ThemeManager.withAlpha(0.22F, ThemeManager.colorOk), ThemeManager.colorOk);
                LinearLayout.LayoutParams badgeLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LayoutUtils.setMargins(badgeLp, 0, 0, LayoutUtils.dp(textColumn, 8), 0);
                badgeRow.addView(badge, badgeLp);
            } else if (entry != null && duration > 0L) {
                TextView badge = ViewFactory.buildBadge(this, "Parou em ".concat(ViewFactory.formatTime(entry.optLong("posicao"))), ThemeManager.withAlpha(0.22F, ThemeManager.colorPrimary), ThemeManager.colorPrimary);
                LinearLayout.LayoutParams badgeLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LayoutUtils.setMargins(badgeLp, 0, 0, LayoutUtils.dp(textColumn, 8), 0);
                badgeRow.addView(badge, badgeLp);
            }
            int durationSecs = episode.duration;
            String durationText;
            if (durationSecs > 0) {
                // Duration is in seconds and rounded down to minutes, e.g. 2699 becomes "44 min";
                // zero or less shows no duration text.
                durationText = durationSecs / 60 + " min";
            } else {
                durationText = null;
            }
            List durationParts = durationText != null ? ParentalUtils.listOf(durationText) : CollectionsKt.emptyList();
            String joined = CollectionsKt.joinToString(durationParts, ", ", "", "", -1, "...", null);
            if (joined.length() > 0) {
                badgeRow.addView(ViewFactory.createStyledText(this, joined, 12.0F, ThemeManager.colorTextMuted, false, 0, 48));
            }
            // The badge row is attached only when it holds a badge or a duration, so an episode
            // with neither leaves no empty gap.
            if (badgeRow.getChildCount() > 0) {
                LinearLayout.LayoutParams badgeRowLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LayoutUtils.setMargins(badgeRowLp, 0, LayoutUtils.dp(textColumn, 5), 0, 0);
                textColumn.addView(badgeRow, badgeRowLp);
            }
            // The plot is shown in up to two lines, only when it is not empty.
            if (episode.plot.length() > 0) {
                TextView plotView = ViewFactory.createStyledText(this, episode.plot, 13.0F, ThemeManager.colorTextMuted, false, 2, 16);
                LinearLayout.LayoutParams plotLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                LayoutUtils.setMargins(plotLp, 0, LayoutUtils.dp(textColumn, 6), 0, 0);
                textColumn.addView(plotView, plotLp);
            }
            row.addView(textColumn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
            // Click and long-click handlers receive the history entry, which is null for episodes
            // never played.
            row.setOnClickListener(new EpisodeClickListener(entry, this, episode));
            row.setOnLongClickListener(new EpisodeLongClickListener(entry, this, episode));
            ViewFactory.applyFocusScale(row, 1.02F, 4);
            LinearLayout.LayoutParams rowLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LayoutUtils.setMargins(rowLp, 0, 0, 0, LayoutUtils.dp(this, 10));
            listContainer.addView(row, rowLp);
        }
    }

    /**
     * Before launching, it writes the full episode list, series id, cleaned title and poster into
     * static fields on EpisodeParser. Those values are replaced on every call, so they reflect the
     * series opened last. The player title reads like "Name · T2:E5", and startAt goes out
     * unchanged as "inicio".
     */
    public final void openEpisode(Episode ep, long startAt) {
        EpisodeParser.seriesList = episodes;
        EpisodeParser.pageCount = contentId;
        EpisodeParser.defaultTitle = CatalogRepository.cleanTitle(title);
        EpisodeParser.defaultSerie = posterUrl;
        Intent intent = new Intent(this, PlayerActivity.class).putExtra("tipo", "serie").putExtra("id", ep.id);
        String seriesTitle = EpisodeParser.defaultTitle;
        int season = ep.season;
        int number = ep.number;
        startActivity(intent.putExtra("titulo", seriesTitle + " · T" + season + ":E" + number).putExtra("capa", posterUrl)
                .putExtra("ext", ep.extension).putExtra("serie_id", contentId).putExtra("temporada", season).putExtra("episodio", number)
                .putExtra("inicio", startAt));
    }

    /**
     * Starts the player for the movie with the raw title from the intent, unlike episodes, which
     * use the cleaned title.
     */
    public final void playMovie(long startAt) {
        startActivity(new Intent(this, PlayerActivity.class).putExtra("tipo", "vod").putExtra("id", contentId)
                .putExtra("titulo", title).putExtra("capa", posterUrl).putExtra("ext", extension).putExtra("inicio", startAt));
    }

    /**
     * Stores a "serie" history entry titled like "Name · T1:E3" with the episode's season, number,
     * extension, duration and watched flag. It does not rebuild the list; the optional long toast
     * reads "T1:E3 marcado como assistido." or "T1:E3 desmarcado."
     */
    public final void markEpisodeWatched(Episode ep, boolean watched, boolean showToast) {
        ViewFactory history = ViewFactory.defaultInstance;
        int season = ep.season;
        int number = ep.number;
        String entryTitle = CatalogRepository.cleanTitle(title) + " · T" + season + ":E" + number;
        history.saveWatchEntry("serie", ep.id, contentId, entryTitle, posterUrl, ep.season, ep.number, ep.extension, ep.duration, watched);
        if (showToast) {
            StringBuilder sb;
            String suffix;
            if (watched) {
                sb = new StringBuilder("T");
                sb.append(season);
                sb.append(":E");
                sb.append(number);
                suffix = " marcado como assistido.";
            } else {
                sb = new StringBuilder("T");
                sb.append(season);
                sb.append(":E");
                sb.append(number);
                suffix = " desmarcado.";
            }
            String message = sb.append(suffix).toString();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null when the body is empty or only whitespace after trimming, so callers must check
     * before adding the result. Otherwise it returns a heading with the trimmed body 4 dp below
     * it; the title parameter hides the field of the same name.
     */
    public final LinearLayout createInfoSection(String title, String body) {
        String trimmed = StringsKt.trim(body).toString();
        if (StringsKt.isBlank(trimmed)) {
            return null;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewFactory helper = ViewFactory.helperInstance;
        layout.addView(ViewFactory.createStyledText(this, title, 14.0F, ThemeManager.colorText, true, 0, 32));
        TextView label = ViewFactory.createStyledText(this, trimmed, 14.0F, ThemeManager.colorTextMuted, false, 8, 16);
        LinearLayout.LayoutParams labelLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(labelLp, 0, LayoutUtils.dp(layout, 4), 0, 0);
        layout.addView(label, labelLp);
        return layout;
    }
}
