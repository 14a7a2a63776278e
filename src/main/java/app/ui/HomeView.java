/*
 * Builds the home screen as one scrolling column: a slideshow at the top, account and alert
 * notices, personal shelves built from stored progress and favorites, a recommendations shelf, and
 * live-channel rows. The first refresh inserts every container into the column in a fixed order
 * and then runs the builders; later visits only rebuild the personal shelves. loadContent asks the
 * activity for the live, vod and series sections, giving each its own handler and one shared
 * completion action. buildRecommendations runs only once both vodReady and seriesReady are set.
 * Several builders drop duplicate items by trimmed identifier, normalized title and lower-cased
 * cover key. onSettingsChanged maps changed setting keys to the builders that depend on them.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvolix.app.MainActivity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parental.ParentalUtils;
import app.util.LayoutUtils;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Tela inicial: carrossel de destaques, avisos de conta/alertas, linhas "Continuar
 * assistindo", "Minha lista", "Recomendados para você" e canais ao vivo.
 */
public final class HomeView extends FocusableScreen {

    /**
     * The vertical column inside the scroll view. refresh adds each row container to it once, in
     * display order, and its 48dp bottom padding leaves space under the last row.
     */
    public final LinearLayout contentBox;
    public final ScrollView scrollView;
    /**
     * Holds the notice cards, which buildAccountAlerts removes and re-adds on every call.
     */
    public final LinearLayout accountBox;
    public final SlideshowView carousel;
    /**
     * Each row is an empty FrameLayout that its builder clears and then fills with at most one
     * ShelfView, so a row whose list is empty takes no space in the column.
     */
    public final FrameLayout continueRow;
    public final FrameLayout myListRow;
    public final FrameLayout liveRow;
    public final FrameLayout channelRow;
    /**
     * Maps a channel id to its featured live card. buildLiveRows clears it before rebuilding the
     * live rows.
     */
    public final HashMap channelViews;
    public final FrameLayout featuredRow;
    public final FrameLayout extraRow;
    /**
     * Made visible again by every loadContent call and placed above the catalog-driven rows.
     */
    public final TextView loadingText;

    /**
     * Creates every container up front so that refresh can insert them into the column in a fixed
     * order. Nothing is loaded and no builder runs here.
     */
    public HomeView(MainActivity mainActivity) {
        super(mainActivity);

        LinearLayout content = new LinearLayout(mainActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        // Turning off child and padding clipping lets children draw outside the column's bounds
        // and its bottom padding.
        content.setClipChildren(false);
        content.setClipToPadding(false);
        content.setBackgroundColor(ThemeManager.colorBackground);
        content.setPadding(0, 0, 0, LayoutUtils.dp(mainActivity, 48));

        this.contentBox = content;

        ScrollView scroll = new ScrollView(mainActivity);
        // fillViewport stretches the column to at least the viewport height when its content is
        // shorter.
        scroll.setFillViewport(true);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setClipChildren(false);
        // FOCUS_AFTER_DESCENDANTS makes the scroll view offer focus to its descendants first and
        // take it itself only when none accepts, which is the fallback requestInitialFocus relies
        // on.
        scroll.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        scroll.addView(content);

        this.scrollView = scroll;

        this.accountBox = new LinearLayout(mainActivity);
        this.accountBox.setOrientation(LinearLayout.VERTICAL);

        this.carousel = new SlideshowView(mainActivity);

        this.continueRow = new FrameLayout(mainActivity);
        this.continueRow.setClipChildren(false);

        this.myListRow = new FrameLayout(mainActivity);
        this.myListRow.setClipChildren(false);

        this.recommendRow = new FrameLayout(mainActivity);
        this.recommendRow.setClipChildren(false);

        this.channelRow = new FrameLayout(mainActivity);
        this.channelRow.setClipChildren(false);

        this.liveRow = new FrameLayout(mainActivity);
        this.liveRow.setClipChildren(false);

        this.channelViews = new HashMap<>();

        this.featuredRow = new FrameLayout(mainActivity);
        this.featuredRow.setClipChildren(false);

        this.extraRow = new FrameLayout(mainActivity);
        this.extraRow.setClipChildren(false);

        TextView loading = ViewFactory.createStyledText(mainActivity, "Carregando canais, filmes e séries…", 15.0F, ThemeManager.colorTextMuted, false, 0, 48);
        loading.setGravity(Gravity.CENTER);

        this.loadingText = loading;

        // Alert ids that buildAccountAlerts skips, so an alert in this set stays hidden on every
        // rebuild.
        this.dismissedAlertIds = new HashSet<>();

        this.viewCache = new HashMap<>();

        this.fallbackChannelViews = new HashMap<>();

        // Registered with EpgCache.listeners in refresh and onReturn, and removed again in
        // onLeave.
        this.refreshCallback = new ViewUpdater(this, 5);
    }

    /**
     * Set by the first refresh. Until then onSettingsChanged returns at once, and onReturn only
     * registers the callback.
     */
    public boolean initialized;
    /**
     * True when the slideshow was filled from the vod catalog instead of configured banners. A
     * forced loadContent clears it, and so does a change to the "banners" setting.
     */
    public boolean bannersFromVod;
    /**
     * vodReady and seriesReady both gate buildRecommendations, and recommendationsDone stops it
     * from running again until a forced loadContent clears all three.
     */
    public boolean vodReady;
    public final HashMap fallbackChannelViews; // id do canal -> cartão
    public final HashSet dismissedAlertIds;
    public final HashMap viewCache;
    /**
     * The three section flags are reset together by a forced loadContent.
     */
    public boolean liveLoaded;
    public boolean vodLoaded;
    public boolean seriesLoaded;
    public final ViewUpdater refreshCallback;
    public final FrameLayout recommendRow;
    public boolean recommendationsDone;
    public boolean seriesReady;

    /**
     * Rebuilds the notice area from scratch: an optional account notice card first, then one card
     * for each banner-style alert. Clearing first means repeated calls never stack duplicate
     * cards.
     */
    public final void buildAccountAlerts() {
        this.accountBox.removeAllViews();

        JSONObject account = AppConfig.config.optJSONObject("conta");
        // The activity's pendingScreen text wins. Only when it is empty does the account's "aviso"
        // text apply, so with both empty no account card is built.
        String notice = this.activity.pendingScreen;
        String accountText = "";
        if (notice.length() == 0) {
            if (account != null) {
                accountText = account.optString("aviso");
            }
            notice = (accountText == null) ? "" : accountText;
        }

        if (notice.length() > 0) {
            if (account != null) {
                accountText = account.optString("renovar");
            }

            String renewLink = (accountText == null) ? "" : accountText;

            MainActivity mainActivity = this.activity;

            // The "Renovar" button is shown only when the account has a non-empty "renovar" link.
            // When "conta" is missing, accountText is still "" here and no button appears.
            LinearLayout card = LayoutUtils.buildNoticeCard(mainActivity, ButtonKind.RELOGIO, notice, ThemeManager.colorOk, (renewLink.length() > 0) ? "Renovar" : "", new DelegateAction(this, renewLink, 0), null);

            LinearLayout.LayoutParams params = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutUtils.setMargins(params, 0, 0, 0, LayoutUtils.dp(this.activity, 10));
            this.accountBox.addView(card, params);
        }

        JSONArray alerts = AppConfig.config.optJSONArray("alertas");
        if (alerts != null) {
            int count = alerts.length();
            for (int index = 0; index < count; index++) {
                JSONObject alert = alerts.optJSONObject(index);
                // Only alerts whose "modo" is "faixa" and whose id is not in dismissedAlertIds get
                // a card. org.json's optInt gives 0 for a missing id, so alerts without an id all
                // share id 0 for dismissal.
                if (alert != null && "faixa".equals(alert.optString("modo")) && !this.dismissedAlertIds.contains(alert.optInt("id"))) {
                    int id = alert.optInt("id");
                    String link = alert.optString("link");
                    // With titulo "Aviso" and mensagem "Servidor instável" the card text is "Aviso
                    // — Servidor instável". With an empty message the title stands alone, without
                    // the dash.
                    String text = alert.optString("titulo") + ((alert.optString("mensagem").length() > 0) ? " — " + alert.optString("mensagem") : "");

                    // The dismiss action has to exist before the card is built, so it gets an
                    // empty holder that receives the card at 190, giving the action a way to reach
                    // its own card.
                    Ref.ObjectRef cardHolder = new Ref.ObjectRef();
                    AlertDismissAction dismissAction = new AlertDismissAction(this, id, cardHolder, 6);

                    // o botão só aparece quando o alerta tem link
                    String button = alert.optString("botao");
                    if (link.length() <= 0) {
                        button = null;
                    }

                    MainActivity mainActivity = this.activity;
                    // A null button becomes an empty label, the same convention the account card
                    // uses for "no button".
                    LinearLayout card = LayoutUtils.buildNoticeCard(mainActivity, ButtonKind.INFO, text, ThemeManager.colorPrimary, button == null ? "" : button, new DelegateAction(this, link, 1), dismissAction);
                    cardHolder.element = card;
                    LinearLayout.LayoutParams params = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LayoutUtils.setMargins(params, 0, 0, 0, LayoutUtils.dp(this.activity, 10));
                    this.accountBox.addView(card, params);
                }
            }
        }
    }

    /**
     * Fills the slideshow from one of three sources, in priority order: configured banners, then
     * the vod catalog already in memory, then an empty slide list.
     */
    public final void buildBanners() {
        JSONArray banners = AppConfig.config.optJSONArray("banners");
        // One shared empty list serves both banners without a link and the case where there is
        // nothing to show.
        List empty = CollectionsKt.emptyList();
        if (banners != null && banners.length() > 0) {
            SlideshowView bannerCarousel = this.carousel;
            ArrayList slides = new ArrayList<>();
            for (int idx = 0; idx < banners.length(); idx++) {
                JSONObject banner = banners.optJSONObject(idx);
                Slide slide = null;
                if (banner != null) {
                    String link = banner.optString("link");
                    List actions;
                    // Only banners with a link get an action. The button label defaults to "Saiba
                    // mais" when "botao" is empty, and the action receives both the link and the
                    // whole banner object.
                    if (link.length() > 0) {
                        String button = banner.optString("botao");
                        if (button.length() == 0) {
                            button = "Saiba mais";
                        }
                        RecoverPasswordTask action = new RecoverPasswordTask(this, link, banner);
                        actions = ParentalUtils.listOf(new Triple(button, null, action));
                    } else {
                        actions = empty;
                    }
                    String titulo = banner.optString("titulo");
                    String texto = banner.optString("texto");
                    String imagem = banner.optString("imagem");
                    // Configured banners have no subtitle and no extra callback. The banner text
                    // goes into the third slot, while vod slides put their metadata in the second.
                    slide = new Slide(titulo, "", texto, imagem, actions, null);
                }
                if (slide != null) {
                    slides.add(slide);
                }
            }
            bannerCarousel.setSlides(slides);
        } else if (CatalogRepository.memoryCatalog("vod") != null) {
            CategoryData vod = CatalogRepository.memoryCatalog("vod");
            showFeaturedBanners(vod);
            this.bannersFromVod = true;
        } else {
            this.carousel.setSlides(empty);
        }
    }

    /**
     * Junta os itens adicionados nos últimos 30 dias (ordenados) com o restante embaralhado, sem repetir
     * título, imagem ou identificador, até 24 itens. O segundo valor indica se havia itens recentes.
     */
    public final Pair pickRecommendations(List list) {
        // In seconds, to match the item's added value, which is compared directly against it.
        long now = System.currentTimeMillis() / 1000;

        ArrayList recentItems = new ArrayList<>();
        for (Object item : list) {
            long date = ((MediaItem) item).added;
            // 2592000 seconds is 30 × 86400, or 30 days. An item added exactly 2592000 seconds ago
            // still counts as recent, one added a second earlier does not, and an added value of 0
            // or less is never recent.
            if (date > 0L && now - date <= 2592000L) {
                recentItems.add(item);
            }
        }

        // Recent items keep a fixed order from SortComparator(5), while every other item is
        // shuffled, so the head of the result is stable and the tail changes on each call.
        List sortedRecent = CollectionsKt.sortedWith(recentItems, new SortComparator(5));

        ArrayList allItems = new ArrayList<>();
        for (Object item : list) {
            long date = ((MediaItem) item).added;
            // This is the exact complement of the recent test above, so every item lands in
            // exactly one of the two lists.
            if (date <= 0 || now - date > 2592000) {
                allItems.add(item);
            }
        }
        List shuffledItems = CollectionsKt.shuffled(allItems);
        Collections.shuffle(shuffledItems);

        // Recent items come first, so when duplicates occur the recent copy is the one kept.
        List merged = CollectionsKt.plus((java.util.Collection) sortedRecent, (Iterable) shuffledItems);

        int maxCount = 24;

        // One set holds all three kinds of key. The "m:", "t:" and "i:" prefixes keep an
        // identifier from colliding with a title or an image that has the same text.
        HashSet seen = new HashSet<>();
        ArrayList unique = new ArrayList<>();
        for (Object item : merged) {
            MediaItem candidate = (MediaItem) item;
            String keyID = StringsKt.trim((CharSequence) candidate.tmdbId).toString();
            // All three checks run before any key is added, so an item is rejected only on keys
            // from items already accepted. An empty key is never checked or stored, so items
            // without an identifier cannot clash on it.
            if (keyID.length() > 0 && seen.contains("m:".concat(keyID))) {
                continue;
            }
            String title = normalizeTitle(this, candidate.name);
            if (title.length() > 0 && seen.contains("t:".concat(title))) {
                continue;
            }
            String image = StringsKt.trim((CharSequence) candidate.cover).toString().toLowerCase(Locale.ROOT);
            if (image.length() > 0 && seen.contains("i:".concat(image))) {
                continue;
            }
            if (keyID.length() > 0) {
                seen.add("m:".concat(keyID));
            }
            if (title.length() > 0) {
                seen.add("t:".concat(title));
            }
            if (image.length() > 0) {
                seen.add("i:".concat(image));
            }
            // Stops at 24 accepted items. Items after that are not examined.
            unique.add(item);
            if (unique.size() >= maxCount) {
                break;
            }
        }

        // The second value is true when at least one item fell inside the 30-day window, even if
        // all of those items were later dropped as duplicates.
        Boolean hasRecent = !sortedRecent.isEmpty();

        return new Pair(unique, hasRecent);
    }

    /**
     * Produces the comparison key used for title deduplication. After cleanTitle, NFD
     * decomposition splits accented letters, and stripping the combining marks removes the
     * accents. Lower-casing and replacing each run of non-alphanumerics with one space then turns
     * "Ação: Parte 2" into "acao parte 2". The homeView argument plays no part in the result.
     */
    public static final String normalizeTitle(HomeView homeView, String title) {
        String cleaned = CatalogRepository.cleanTitle(title);
        String decomposed = Normalizer.normalize(cleaned, Normalizer.Form.NFD);
        Pattern marks = Pattern.compile("\\p{Mn}+");
        String unmarked = marks.matcher(decomposed).replaceAll("");
        String lower = unmarked.toLowerCase(Locale.ROOT);
        Pattern separators = Pattern.compile("[^a-z0-9]+");
        String spaced = separators.matcher(lower).replaceAll(" ");
        return StringsKt.trim((CharSequence) spaced).toString();
    }

    /**
     * When the adult password is "livre", the catalog's own item list is returned as is. Any other
     * value builds a new list that leaves out every item for which isAdult is true.
     */
    public static List filterByRating(CategoryData categoryData) {
        if (AppConfig.getAdultPassword().equals("livre")) {
            return categoryData.items;
        }
        ArrayList allowed = new ArrayList<>();
        for (Object item : categoryData.items) {
            if (!categoryData.isAdult((MediaItem) item)) {
                allowed.add(item);
            }
        }
        return allowed;
    }

    /**
     * Picks a backdrop URL from the item's "info" object, or returns the fallback when "info" is
     * missing. "backdrop_path" may be an array, of which the first entry is used, or a plain
     * string.
     */
    public static String resolveBackdrop(String fallback, JSONObject json) {
        JSONObject info = json.optJSONObject("info");
        if (info == null) {
            return fallback;
        }

        JSONArray backdrops = info.optJSONArray("backdrop_path");
        String backdrop = (backdrops != null && backdrops.length() > 0) ? backdrops.optString(0) : info.optString("backdrop_path");

        // A value that does not start with "http" is discarded, including the empty string
        // org.json returns for a missing key. In that case a non-empty "movie_image" is used, and
        // otherwise the fallback.
        if (!backdrop.startsWith("http")) {
            backdrop = null;
        }
        if (backdrop == null) {
            String image = info.optString("movie_image");
            if (image.length() != 0) {
                fallback = image;
            }
            backdrop = fallback;
        }
        return backdrop;
    }

    /**
     * Returns false for an empty key, so missing identifiers, titles or covers never count as
     * duplicates.
     */
    private static boolean isSeen(String key, HashSet set, String prefix) {
        boolean result = false;
        if ((key.length() > 0) && set.contains(prefix.concat(key))) {
            result = true;
        }
        return result;
    }

    /**
     * Repopula as linhas de conteúdo pessoal (continuar assistindo + minha lista).
     */
    public final void refreshShelves() {
        this.continueRow.removeAllViews();

        ArrayList continueList = ViewFactory.getContinueList();

        if (!continueList.isEmpty()) {
            ShelfView shelf = new ShelfView(this.activity, "Continuar assistindo", null);

            for (Object obj : continueList) {
                JSONObject entry = (JSONObject) obj;

                long duration = entry.optLong("duracao");
                long position = entry.optLong("posicao");
                // With duracao 3600 and posicao 3000, (3600 - 3000) / 60 gives "Faltam 10 min".
                // With posicao 3590 the division gives 0, which is raised to 1. A duration of 0
                // gives no minutes and no label.
                long minutesLeft = (duration > 0) ? Math.max(1L, (duration - position) / 60L) : 0L;
                // A finished entry, or one flagged "proximo", shows "Próximo episódio" whatever
                // time remains.
                String mark = (entry.optInt("concluido") == 1 || entry.optInt("proximo") == 1)
                        ? "Próximo episódio"
                        : (minutesLeft > 0L) ? ("Faltam " + minutesLeft + " min") : "";

                // 3000 of 3600 seconds gives a progress of about 0.83. With no duration, -1 is
                // passed instead of a fraction.
                float progress = (duration > 0) ? (float) position / duration : -1f;
                String titulo = entry.optString("titulo");
                String capa = entry.optString("capa");

                MainActivity mainActivity = this.activity;
                // Continue-watching cards are 270 wide on TV and 230 elsewhere.
                int width = mainActivity.isTv() ? 270 : 230;

                PlaybackActionHandler clique = new PlaybackActionHandler(this, entry, 4);

                ShelfView.addItem(shelf, ViewFactory.buildPosterCard(mainActivity, titulo, mark, capa, width, progress, clique));
            }
            this.continueRow.addView(shelf);
        }

        this.myListRow.removeAllViews();

        ArrayList favoritos = ViewFactory.getFavoritesList();

        if (!favoritos.isEmpty()) {
            ShelfView shelf2 = new ShelfView(this.activity, "Minha lista", new ViewUpdater(this, 4));

            // At most the first 24 favorites become cards.
            List<JSONObject> firstFavorites = (List<JSONObject>) CollectionsKt.take(favoritos, 24);

            for (JSONObject favorite : firstFavorites) {
                ShelfView.addItem(shelf2, this.activity.buildCard(favorite));
            }
            this.myListRow.addView(shelf2);
        }
    }

    /**
     * Starts loading all three sections. When force is true, every load and readiness flag is
     * reset first, so recommendations and vod-based banners can be built again from the fresh
     * data.
     */
    public final void loadContent(boolean force) {
        if (force) {
            this.liveLoaded = false;
            this.vodLoaded = false;
            this.seriesLoaded = false;
            this.recommendationsDone = false;
            this.bannersFromVod = false;
            this.vodReady = false;
            this.seriesReady = false;
        }

        this.loadingText.setVisibility(View.VISIBLE);
        // contador compartilhado pelas três seções (ao vivo, filmes e séries)
        Ref.IntRef pending = new Ref.IntRef();
        // Starts at 3, one for each section requested below. The same counter object goes to the
        // one completion action shared by all three handlers.
        pending.element = 3;

        ActionOnClick onSectionLoaded = new ActionOnClick(pending, this, 11);

        MainActivity activity = this.activity;
        // The handler index (0, 1, 2) is what tells the shared ContentLoadHandler type which of
        // the three sections it is serving.
        activity.loadSection("live", force, new ContentLoadHandler(this, onSectionLoaded, 0));
        activity.loadSection("vod", force, new ContentLoadHandler(this, onSectionLoaded, 1));
        activity.loadSection("series", force, new ContentLoadHandler(this, onSectionLoaded, 2));
    }

    /**
     * Builds up to five slides from the vod catalog, but only while no banners are configured.
     * Configured banners always take priority, even when this is called directly.
     */
    public final void showFeaturedBanners(CategoryData categoryData) {
        JSONArray banners = AppConfig.config.optJSONArray("banners");
        if ((banners != null ? banners.length() : 0) > 0) {
            return;
        }

        // Adult items are filtered out first, unless the password is "livre", and the rest are
        // ordered by SortComparator(4) before deduplication. The first five unique items therefore
        // follow that order.
        List filtered = CollectionsKt.sortedWith(filterByRating(categoryData), new SortComparator(4));

        HashSet seen = new HashSet<>();
        ArrayList unique = new ArrayList<>();

        for (Object item : filtered) {
            MediaItem mediaItem = (MediaItem) item;
            String id = StringsKt.trim((CharSequence) mediaItem.tmdbId).toString();
            // The same title, identifier and cover deduplication as pickRecommendations, written
            // with isSeen. The checks still run before any key is added.
            if (isSeen(id, seen, "m:")) continue;

            String titleKey = normalizeTitle(this, mediaItem.name);
            if (isSeen(titleKey, seen, "t:")) continue;

            String image = StringsKt.trim((CharSequence) mediaItem.cover).toString().toLowerCase(Locale.ROOT);
            if (isSeen(image, seen, "i:")) continue;

            if (id.length() > 0) {
                seen.add("m:" + id);
            }
            if (titleKey.length() > 0) {
                seen.add("t:" + titleKey);
            }
            if (image.length() > 0) {
                seen.add("i:" + image);
            }

            unique.add(item);
            if (unique.size() >= 5) break;
        }

        ArrayList<Slide> slides = new ArrayList<>(unique.size());

        for (MediaItem item : (ArrayList<MediaItem>) unique) {
            String year = CatalogRepository.extractYear(item.name);
            String title = CatalogRepository.cleanTitle(item.name);
            // A 2020 item rated 7.5 gets the subtitle "Filme  ·  2020  ·  ★ 7.5". Empty parts are
            // dropped before joining, so an item with no year and no rating shows only "Filme".
            Iterable parts = CollectionsKt.listOf(new String[]{
                    "Filme",
                    year,
                    item.rating.length() > 0 ? "★ " + item.rating : ""
            });
            ArrayList shownParts = new ArrayList<>();
            for (Object part : parts) {
                if (((String) part).length() > 0) {
                    shownParts.add(part);
                }
            }
            String subtitle = CollectionsKt.joinToString(shownParts, "  ·  ", "", "", -1, "...", null);

            // Both buttons wrap the same item. The index 0 or 1 selects between play and details
            // in PlayOrOpenAction.
            List actions = CollectionsKt.listOf(new Triple[]{
                    new Triple(
                            "Assistir",
                            ButtonKind.PLAY,
                            new PlayOrOpenAction(this, item, 0)
                    ),
                    new Triple(
                            "Detalhes",
                            ButtonKind.INFO,
                            new PlayOrOpenAction(this, item, 1)
                    )
            });

            // Vod slides use the cleaned title and put their metadata in the subtitle slot, with
            // an empty text slot. This is the reverse of configured banners.
            slides.add(new Slide(
                    title,
                    subtitle,
                    "",
                    item.cover,
                    actions,
                    new ProgressCallback(this, item, 1)
            ));
        }

        SlideshowView bannerCarousel = this.carousel;

        bannerCarousel.setSlides(slides);
    }

    @Override
    public final void onLeave() {
        // Stops EPG updates from reaching this screen while it is not shown.
        EpgCache.listeners.remove(this.refreshCallback);
    }

    @Override
    public final void refresh() {
        // Registering before the initialized check means EPG updates resume on every visit,
        // including the first.
        EpgCache.listeners.add(this.refreshCallback);
        if (!this.initialized) {
            this.initialized = true;
            ViewGroup box = this.contentBox;
            box.removeAllViews();
            MainActivity act = this.activity;
            // The slideshow is 340dp tall on TV and 64% of the screen height elsewhere. For
            // example, a 1920-pixel-tall display gives 1228 pixels.
            LinearLayout.LayoutParams params = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    act.isTv() ? LayoutUtils.dp(act, 340)
                    : (int) (act.getResources().getDisplayMetrics().heightPixels * 0.64F));
            box.addView(this.carousel, params);
            LinearLayout.LayoutParams accountParams = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the notice area gets side margins, from ParentalUtils.edgePaddingDp. The other
            // rows span the full width.
            LayoutUtils.setMargins(accountParams, LayoutUtils.dp(act, ParentalUtils.edgePaddingDp(act)), 0, LayoutUtils.dp(act, ParentalUtils.edgePaddingDp(act)), 0);
            box.addView(this.accountBox, accountParams);
            LinearLayout.LayoutParams continueParams = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutUtils.setMargins(continueParams, 0, LayoutUtils.dp(act, 10), 0, 0);
            box.addView(this.continueRow, continueParams);
            box.addView(this.myListRow, LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            box.addView(this.recommendRow, LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The loading text sits between the recommendations row and the catalog rows, with a
            // fixed height of 120dp.
            box.addView(this.loadingText, LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.dp(act, 120)));
            box.addView(this.featuredRow, LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            box.addView(this.liveRow, LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            box.addView(this.channelRow, LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            box.addView(this.extraRow, LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The builders run after every container is in place. buildAccountAlerts and
            // buildBanners need only the config, while loadContent(false) starts the catalog
            // loads.
            buildAccountAlerts();
            buildBanners();
            refreshShelves();
            loadContent(false);
        } else {
            refreshShelves();
        }
    }

    @Override
    public final void onSettingsChanged(Set set) {
        if (!this.initialized) {
            return;
        }
        if (set.contains("banners")) {
            // Cleared before rebuilding, because buildBanners sets it again only when it falls
            // back to the vod catalog.
            this.bannersFromVod = false;
            buildBanners();
        }
        // A change to the channel groups alone reloads just the live section. When "conteudo" is
        // also present, the full reload further down already covers the live section.
        if (set.contains("abertos") && !set.contains("conteudo")) {
            ClickHandler callback = new ClickHandler(3, this);
            this.activity.loadSection("live", false, callback);
        }
        // Any of "alertas", "conta" or "ligado" triggers a single rebuild of the notices, however
        // many of them are present.
        if (!set.isEmpty()) {
            for (Object key : set) {
                if (SetsKt.setOf(new String[]{"alertas", "conta", "ligado"})
                        .contains(key)) {
                    buildAccountAlerts();
                    break;
                }
            }
        }
        // A session change reloads every section with force, and also rebuilds the personal
        // shelves below, because those come from per-account data.
        if (set.contains("conteudo") || set.contains("sessao")) {
            loadContent(true);
        }
        if (set.contains("conta") || set.contains("sessao")) {
            refreshShelves();
        }
    }

    @Override
    public final void onReturn() {
        // Like refresh, this registers for EPG updates before the initialized check, but it only
        // rebuilds the personal shelves.
        EpgCache.listeners.add(this.refreshCallback);
        if (!this.initialized) {
            return;
        }
        refreshShelves();
    }

    @Override
    public final void requestInitialFocus() {
        // When the slideshow is visible, focus goes to the first focusable view below it. When it
        // is hidden, or that view refuses focus, the scroll view takes focus.
        View slides = this.carousel;
        View view = slides.getVisibility() == View.VISIBLE ? slides.focusSearch(View.FOCUS_DOWN) : null;
        View scroll = this.scrollView;
        if (view == null || !view.requestFocus()) {
            scroll.requestFocus();
        }
    }

    @Override
    public final View getFocusTarget() {
        return this.scrollView;
    }

    /**
     * Monta as linhas de canais ao vivo: os canais abertos configurados, escolhendo o melhor canal de cada
     * grupo, ou uma fileira simples com os canais da categoria quando nenhum grupo é encontrado.
     */
    public final void buildLiveRows(CategoryData categoryData) {
        this.liveRow.removeAllViews();
        this.channelRow.removeAllViews();
        this.channelViews.clear();
        this.fallbackChannelViews.clear();
        List channels = filterByRating(categoryData);
        // Without an "abertos" key, featured stays empty and the fallback row is used.
        boolean hasGroups = AppConfig.config.has("abertos");
        List empty = CollectionsKt.emptyList();
        List featured = empty;
        if (hasGroups) {
            JSONArray array = AppConfig.config.optJSONArray("abertos");
            List groups;
            if (array == null) {
                groups = empty;
            } else {
                ArrayList parsed = new ArrayList<>();
                for (int idx = 0; idx < array.length(); idx++) {
                    JSONObject object = array.optJSONObject(idx);
                    if (object == null) {
                        continue;
                    }
                    String nome = object.optString("nome");
                    List keys = LayoutUtils.toStringList(object.optJSONArray("chaves"));
                    List excludes = LayoutUtils.toStringList(object.optJSONArray("excluir"));
                    List preferred = LayoutUtils.toStringList(object.optJSONArray("preferir"));
                    int color;
                    try {
                        // A missing or unparsable "cor" falls back to the same default color
                        // string instead of failing the whole group list.
                        color = Color.parseColor(object.optString("cor", "#334155"));
                    } catch (Exception e) {
                        color = Color.parseColor("#334155");
                    }
                    String capa = object.optString("capa");
                    String logo = object.optString("logo");
                    parsed.add(new ChannelGroup(nome, keys, excludes, preferred, color, capa, logo));
                }
                // Groups with an empty "nome" are dropped after parsing.
                ArrayList named = new ArrayList<>();
                for (Object group : parsed) {
                    if (((ChannelGroup) group).name.length() > 0) {
                        named.add(group);
                    }
                }
                groups = named;
            }
            if (!groups.isEmpty() && !channels.isEmpty()) {
                // nomes normalizados, na mesma ordem dos canais
                ArrayList names = new ArrayList<>(channels.size());
                for (Object channel : channels) {
                    names.add(LayoutUtils.normalizeName(((MediaItem) channel).name));
                }
                ArrayList picked = new ArrayList<>();
                HashSet used = new HashSet<>();
                // Groups are processed in config order, and a picked channel goes into used. An
                // earlier group therefore wins a channel that matches several groups, and no
                // channel appears twice.
                for (Object g : groups) {
                    ChannelGroup group = (ChannelGroup) g;
                    int bestScore = Integer.MIN_VALUE;
                    String bestImage = "";
                    int bestImageScore = Integer.MIN_VALUE;
                    MediaItem best = null;
                    int index = 0;
                    for (Object c : channels) {
                        MediaItem channel = (MediaItem) c;
                        String name = (String) names.get(index);
                        index++;
                        if (used.contains(channel.id)) {
                            continue;
                        }
                        boolean matched = false;
                        for (Object key : group.keys) {
                            // Each key is searched with a space on both sides, so it only matches
                            // where the normalized name has spaces around it. The excludes and
                            // preferred lists follow the same rule.
                            if (StringsKt.contains((CharSequence) name, (CharSequence) (" " + key + " "), false)) {
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            continue;
                        }
                        boolean excluded = false;
                        for (Object exclude : group.excludes) {
                            if (StringsKt.contains((CharSequence) name, (CharSequence) (" " + exclude + " "), false)) {
                                excluded = true;
                                break;
                            }
                        }
                        if (excluded) {
                            continue;
                        }
                        // qualidade: FHD > HD > 4K > sem marca > SD
                        int quality;
                        // The tests run from FHD down, so a name carrying several marks gets the
                        // first one found. For example, " fhd " scores 4 even if " hd " is also
                        // present.
                        Pattern pattern = Pattern.compile(" (fhd|full hd|1080p?) ");
                        if (pattern.matcher(name).find()) {
                            quality = 4;
                        } else {
                            Pattern pattern1 = Pattern.compile(" (hd|720p?) ");
                            if (pattern1.matcher(name).find()) {
                                quality = 3;
                            } else {
                                Pattern pattern2 = Pattern.compile(" (4k|uhd) ");
                                quality = pattern2.matcher(name).find() ? 2
                                        : StringsKt.contains((CharSequence) name, (CharSequence) (" sd "), false) ? 0 : 1;
                            }
                        }
                        // nomes longos perdem alguns pontos
                        int score = quality * 10 - Math.min(9, name.length() / 6);
                        for (Object prefer : group.preferred) {
                            if (StringsKt.contains((CharSequence) name, (CharSequence) (" " + prefer + " "), false)) {
                                score += 100;
                                break;
                            }
                        }
                        // The comparison is strict, so on a tie the earlier channel in the list
                        // stays the choice.
                        if (score > bestScore) {
                            bestScore = score;
                            best = channel;
                        }
                        // The best image is tracked separately among channels with a non-blank
                        // cover, so a logo can still come from a lower-scoring channel when the
                        // winner has none.
                        if (!StringsKt.isBlank(channel.cover) && score > bestImageScore) {
                            bestImageScore = score;
                            bestImage = channel.cover;
                        }
                    }
                    if (best != null) {
                        used.add(best.id);
                        String logo = group.logo;
                        // A configured group logo wins. Without one, the winner's own cover is
                        // used when it is not blank, and otherwise the best image found above.
                        if (logo.length() == 0) {
                            String image = best.cover;
                            if (!StringsKt.isBlank(image)) {
                                bestImage = image;
                            }
                            logo = bestImage;
                        }
                        picked.add(new ChannelEntry(group, best, logo));
                    }
                }
                featured = picked;
            }
        }
        if (!featured.isEmpty()) {
            ShelfView shelf = new ShelfView(this.activity, "Canais ao vivo", new ViewUpdater(this, 2));
            // Every card's click action receives the whole list of picked channels, along with its
            // own entry.
            ArrayList featuredChannels = new ArrayList<>(featured.size());
            for (Object f : featured) {
                featuredChannels.add(((ChannelEntry) f).channel);
            }
            for (Object f : featured) {
                ChannelEntry entry = (ChannelEntry) f;
                BaseActivity activity = this.activity;
                ChannelGroup group = entry.group;
                String name = group.name;
                int color = group.color;
                String cover = group.cover;
                String logo = entry.logoUrl;
                // 150 × 1.3 gives 195dp on TV, and 130 × 1.3 gives 169dp elsewhere. The artwork
                // frame below is 0.62 of that width, for example 120dp tall for a 195dp card.
                int cardSize = (int) ((activity.isTv() ? 150 : 130) * 1.3F);
                ItemClickAction click = new ItemClickAction(this, entry, featuredChannels, 3);
                int width = LayoutUtils.dp(activity, cardSize);
                float radius = LayoutUtils.dp(activity, ThemeManager.cornerRadius);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setFocusable(true);
                layout.setClickable(true);
                layout.setOnClickListener(new ClickForwarder(click, 1));
                FrameLayout frame = new FrameLayout(activity);
                LayoutUtils.clipToRadius(frame, radius);
                // The two gradient stops are the group color blended at two different strengths,
                // running from top-left to bottom-right.
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                        new int[]{ViewFactory.blendColors(0.12F, color, -1), ViewFactory.blendColors(0.45F, color, -16777216)});
                drawable.setCornerRadius(radius);
                frame.setBackground(drawable);
                ViewFactory factory = ViewFactory.helperInstance;
                frame.setForeground(factory.createFocusDrawable(activity, radius));
                frame.setDuplicateParentStateEnabled(true);
                // A group cover fills the frame on its own. Only without a cover are the group
                // name and, when present, the logo drawn over the gradient.
                if (cover.length() > 0) {
                    ImageView coverView = new ImageView(activity);
                    coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    frame.addView(coverView, LayoutUtils.frameParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageCache.loadImage(coverView, cover, width, null, 24);
                } else {
                    TextView nameView = ViewFactory.createTextView(activity, name, 24.0F, -1, true, 2);
                    nameView.setGravity(Gravity.CENTER);
                    nameView.setShadowLayer(LayoutUtils.dp(activity, 6), 0.0F, LayoutUtils.dp(activity, 1), ThemeManager.withAlpha(0.35F, -16777216));
                    frame.addView(nameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    if (logo.length() > 0) {
                        ImageView logoView = new ImageView(activity);
                        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        float size = width;
                        // For a 195-pixel-wide card the logo padding is 35 pixels at each side and
                        // 19 at top and bottom, after truncation.
                        int padX = (int) (0.18F * size);
                        int padY = (int) (size * 0.1F);
                        logoView.setPadding(padX, padY, padX, padY);
                        frame.addView(logoView, LayoutUtils.frameParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        ImageCache.load(width, logoView, new VisibilityToggle(nameView, 3), logo, true);
                    }
                }
                TextView badge = ViewFactory.createTextView(activity, "AO VIVO", 9.5F, -1, true, 1);
                badge.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(activity, 5), ThemeManager.colorDanger, 0, 0));
                badge.setPadding(LayoutUtils.dp(activity, 6), LayoutUtils.dp(activity, 2), LayoutUtils.dp(activity, 6), LayoutUtils.dp(activity, 2));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
                LayoutUtils.setMargins(params, LayoutUtils.dp(activity, 8), LayoutUtils.dp(activity, 8), 0, 0);
                frame.addView(badge, params);
                layout.addView(frame, LayoutUtils.linearParams(width, (int) (width * 0.62F)));
                TextView title = ViewFactory.createTextView(activity, name, 14.0F, ThemeManager.colorText, true, 1);
                title.setPadding(LayoutUtils.dp(activity, 2), LayoutUtils.dp(activity, 8), LayoutUtils.dp(activity, 2), 0);
                layout.addView(title, LayoutUtils.linearParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView program = ViewFactory.createStyledText(activity, "", 12.0F, ThemeManager.colorTextMuted, false, 1, 16);
                program.setPadding(LayoutUtils.dp(activity, 2), LayoutUtils.dp(activity, 2), LayoutUtils.dp(activity, 2), 0);
                layout.addView(program, LayoutUtils.linearParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                ViewFactory.applyFocusScale(layout, 0.0F, 6);
                // Cards are keyed by channel id, and EPG data is requested for each picked
                // channel.
                this.channelViews.put(entry.channel.id, layout);
                EpgCache.scheduleLoad(entry.channel);
                int channelId = entry.channel.id;
                // o terceiro filho do cartão mostra o programa atual
                View childAt = layout.getChildAt(2);
                TextView programView;
                if (childAt instanceof TextView) {
                    programView = (TextView) childAt;
                } else {
                    programView = null;
                }
                if (programView != null) {
                    CacheEntry state = EpgCache.getEntry(channelId);
                    EpgProgramme current;
                    String text;
                    if (state != null && (current = state.current) != null) {
                        text = current.title;
                    } else {
                        text = null;
                    }
                    if (text == null) {
                        text = "";
                    }
                    programView.setText(text);
                }
                ShelfView.addItem(shelf, layout);
            }
            this.liveRow.addView(shelf);
        }
        List fallback;
        // The fallback row appears only when no group produced a card. It then shows the
        // rating-filtered channels of the category.
        if (featured.isEmpty()) {
            fallback = channels;
        } else {
            fallback = empty;
        }
        if (!fallback.isEmpty()) {
            ShelfView shelf = new ShelfView(this.activity, "Canais ao vivo", new ViewUpdater(this, 3));
            // At most the first 24 channels get cards, but every click handler receives the full
            // fallback list and the category.
            for (MediaItem channel : (List<MediaItem>) CollectionsKt.take(fallback, 24)) {
                BaseActivity activity = this.activity;
                LinearLayout layout = ViewFactory.buildChannelCard(activity, channel.name, channel.cover, activity.isTv() ? 150 : 130, new ListClickHandler(this, channel, categoryData, fallback));
                this.fallbackChannelViews.put(channel.id, layout);
                EpgCache.scheduleLoad(channel);
                ViewFactory.updateCard(layout, channel.id);
                ShelfView.addItem(shelf, layout);
            }
            this.channelRow.addView(shelf);
        }
    }

    /**
     * Monta "Recomendados para você" com base nas categorias mais vistas e favoritas, assim que filmes e
     * séries estiverem carregados.
     */
    public final void buildRecommendations() {
        if (!this.recommendationsDone && this.vodReady && this.seriesReady) {
            ViewGroup row = this.recommendRow;
            row.removeAllViews();
            CategoryData vod = CatalogRepository.memoryCatalog("vod");
            Pair vodEntry = new Pair("vod", vod);
            CategoryData series = CatalogRepository.memoryCatalog("series");
            Map catalogs = MapsKt.mapOf(new Pair[]{vodEntry, new Pair("series", series)});
            HashMap vodScores = new HashMap<>();
            Pair vodScoresEntry = new Pair("vod", vodScores);
            HashMap seriesScores = new HashMap<>();
            Map scores = MapsKt.mapOf(new Pair[]{vodScoresEntry, new Pair("series", seriesScores)});
            // histórico: 1 ponto, 2 se concluído
            for (JSONObject object : (ArrayList<JSONObject>) ViewFactory.getProgressList()) {
                String type;
                if ("serie".equals(object.optString("tipo"))) {
                    type = "series";
                } else {
                    type = "vod";
                }
                int id = type.equals("series") ? object.optInt("serie_id") : object.optInt("id");
                Map typeScores = (Map) scores.get(type);
                Integer previous = (Integer) ((HashMap) scores.get(type)).get(id);
                typeScores.put(id,
                        (previous != null ? previous.intValue() : 0) + (object.optInt("concluido") == 1 ? 2 : 1));
            }
            // favoritos: 3 pontos
            for (JSONObject object : (ArrayList<JSONObject>) ViewFactory.getFavoritesList()) {
                String type;
                if ("vod".equals(object.optString("tipo"))) {
                    type = "vod";
                } else {
                    type = "series";
                }
                int id = object.optInt("id");
                Map typeScores = (Map) scores.get(type);
                Integer previous = (Integer) ((HashMap) scores.get(type)).get(id);
                int value;
                if (previous != null) {
                    value = previous;
                } else {
                    value = 0;
                }
                value += 3;
                typeScores.put(id, value);
            }
            // With neither map holding a score, nothing is built, but recommendationsDone is still
            // set below.
            if (!((HashMap) scores.get("vod")).isEmpty() || !((HashMap) scores.get("series")).isEmpty()) {
                ArrayList picks = new ArrayList<>();
                for (Map.Entry entry : (Set<Map.Entry>) catalogs.entrySet()) {
                    String key = (String) entry.getKey();
                    CategoryData catalog = (CategoryData) entry.getValue();
                    if (catalog == null) {
                        continue;
                    }
                    HashMap typeScores = (HashMap) scores.get(key);
                    // A catalog that is not in memory, or a type with no scores, adds no picks.
                    if (typeScores.isEmpty()) {
                        continue;
                    }
                    HashMap genreScores = new HashMap<>();
                    // Item scores are summed per category. Items no longer in the catalog are
                    // skipped, so they add nothing.
                    for (Map.Entry scoreEntry : (Set<Map.Entry>) typeScores.entrySet()) {
                        int itemId = ((Number) scoreEntry.getKey()).intValue();
                        int score = ((Number) scoreEntry.getValue()).intValue();
                        MediaItem item = catalog.findById(itemId);
                        if (item == null) {
                            continue;
                        }
                        String genre = item.category;
                        Integer previous = (Integer) genreScores.get(genre);
                        genreScores.put(genre, (previous != null ? previous.intValue() : 0) + score);
                    }
                    if (!genreScores.isEmpty()) {
                        Set set = genreScores.entrySet();
                        // The first four categories after sorting with SortComparator(6) become
                        // the candidate pool.
                        Iterable topEntries = CollectionsKt.take(CollectionsKt.sortedWith(set, new SortComparator(6)), 4);
                        ArrayList topGenres = new ArrayList<>();
                        for (Map.Entry genreEntry : (Iterable<Map.Entry>) topEntries) {
                            topGenres.add((String) genreEntry.getKey());
                        }
                        Set genreSet = CollectionsKt.toSet(topGenres);
                        ArrayList candidates = new ArrayList<>();
                        for (Object o : filterByRating(catalog)) {
                            MediaItem item = (MediaItem) o;
                            // Candidates exclude every item that already has a score, must be in a
                            // top category, and must have a non-blank cover.
                            if (!typeScores.containsKey(item.id) && genreSet.contains(item.category) && !StringsKt.isBlank(item.cover)) {
                                candidates.add(o);
                            }
                        }
                        List shuffled = CollectionsKt.shuffled(candidates);
                        Collections.shuffle(shuffled);
                        // Each catalog adds at most 12 random candidates, so at most 24 picks
                        // reach the deduplication step.
                        for (MediaItem item : (List<MediaItem>) CollectionsKt.take(shuffled, 12)) {
                            picks.add(new Pair(item, catalog));
                        }
                    }
                }
                if (!picks.isEmpty()) {
                    MainActivity activity = this.activity;
                    ShelfView shelf = new ShelfView(activity, "Recomendados para você", null);
                    // The picks are shuffled together so that movies and series mix in the shelf.
                    // Deduplication then keeps the first copy of each identifier, title or cover.
                    List shuffledPicks = CollectionsKt.shuffled(picks);
                    Collections.shuffle(shuffledPicks);
                    HashSet seen = new HashSet<>();
                    ArrayList unique = new ArrayList<>();
                    for (Object o : shuffledPicks) {
                        Pair pair = (Pair) o;
                        MediaItem item = (MediaItem) pair.getFirst();
                        String keyID = StringsKt.trim((CharSequence) item.tmdbId).toString();
                        if (keyID.length() > 0 && seen.contains("m:".concat(keyID))) {
                            continue;
                        }
                        String title = normalizeTitle(this, item.name);
                        if (title.length() > 0 && seen.contains("t:".concat(title))) {
                            continue;
                        }
                        String image = StringsKt.trim((CharSequence) item.cover).toString().toLowerCase(Locale.ROOT);
                        if (image.length() > 0 && seen.contains("i:".concat(image))) {
                            continue;
                        }
                        if (keyID.length() > 0) {
                            seen.add("m:".concat(keyID));
                        }
                        if (title.length() > 0) {
                            seen.add("t:".concat(title));
                        }
                        if (image.length() > 0) {
                            seen.add("i:".concat(image));
                        }
                        unique.add(o);
                        if (unique.size() >= 24) {
                            break;
                        }
                    }
                    for (Pair pair : (ArrayList<Pair>) unique) {
                        MediaItem item = (MediaItem) pair.getFirst();
                        CategoryData catalog = (CategoryData) pair.getSecond();
                        String name = item.name;
                        int width = activity.getCardWidth();
                        ItemClickAction click = new ItemClickAction(this, item, catalog, 2);
                        String rating = item.rating;
                        ShelfView.addItem(shelf, ViewFactory.buildTitleCard(activity, name, item.cover, width, rating, click, 224));
                    }
                    row.addView(shelf);
                }
            }
            // Set on every pass that gets past the readiness check, so later calls do nothing
            // until a forced loadContent clears the flag.
            this.recommendationsDone = true;
        }
    }
}
