/*
 * Robolectric tests that drive the main screen from a saved login through the splash and profile
 * screens, then check visible views, started intents and what the fake backend in servers
 * recorded. The helpers look up a view by its text inside the showing dialog, or else the activity
 * window. They tap it by clicking the nearest clickable ancestor or by firing an item click on the
 * enclosing AdapterView, and they read the next started intent. fresh() resets static state that
 * would otherwise leak between tests. A test that changes backend config does so before openMain,
 * because the screen reads that config as it loads.
 */
package com.dalvolix.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.parental.ParentalUtils;
import app.ui.AppConfig;
import app.ui.CatalogRepository;
import app.ui.CategoryData;
import app.ui.CategoryPanel;
import app.ui.HomeView;
import app.ui.SlideshowView;
import app.ui.ViewFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: navigation, home, films and series, my list, search, and the catalog behind them. */
public class MainScreenTest extends AppTest {

    /**
     * Set by openMain and replaced in the profile test; find falls back to this activity's window,
     * so it must be set before any lookup.
     */
    private MainActivity main;

    @Before
    public void fresh() {
        // The catalog cache, the shown-alert ids and the parental unlock flag are static, so a
        // catalog, a shown alert or an unlocked gate from an earlier test would carry into this
        // one.
        CatalogRepository.clearCache(RuntimeEnvironment.getApplication());
        MainActivity.shownAlertIds.clear();
        ParentalUtils.unlocked = false;
    }


    /** ana's saved login: splash, profiles (none, so straight on), the main screen with its catalogs loaded. */
    private void openMain() throws Exception {
        saveLogin("ana", "1234");
        // As App.onCreate does when the process starts with a saved login.
        CatalogRepository.setCredentials(servers.filesBase, "ana", "1234");
        // setup() runs the splash, which starts the next activity; nextActivity returns that
        // intent and open builds it, so each screen is reached by the previous one starting it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        open(nextActivity());
        main = open(nextActivity());
        // The catalogs load asynchronously, and this home row title appears only once they have,
        // which every test after openMain assumes.
        waitUntil(() -> find("Séries para assistir") != null);
    }

    /** The visible view showing this text (the last exact match, else a prefix), in the open dialog or the screen. */
    private View find(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A latest dialog that has been dismissed is ignored, so lookups return to the activity
        // once a dialog closes.
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : main.getWindow().getDecorView();
        // One-element array so the recursive collect can hand its result back.
        View[] match = new View[1];
        collect(root, text, match);
        return match[0];
    }

    private static void collect(View v, String text, View[] match) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            // An exact match always overwrites, so the last exact match in depth-first order wins;
            // a prefix match only fills an empty slot. Example: "Manutenção — " matches the alert
            // strip's longer text by prefix. An empty search text matches only TextViews whose
            // text is empty.
            if (t.equals(text) || (match[0] == null && t.startsWith(text) && !text.isEmpty())) match[0] = v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, match);
        }
    }

    /** A touch on the text: the nearest clickable parent, or the list item that holds it. */
    private void tap(String text) throws InterruptedException {
        View v = find(text);
        assertNotNull("no view shows " + text, v);
        // Climbs until the parent is no longer a View, that is, up to the window root; if no
        // ancestor is clickable or sits in an AdapterView, nothing is clicked.
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            // Checked before the list case, so a clickable view inside a list item takes the click
            // itself.
            if (c.isClickable()) {
                c.performClick();
                break;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                // The position comes from the child view and the id from the adapter, so the
                // list's item listener gets the same arguments as a real selection.
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                break;
            }
        }
        // Lets the work posted by the click run before the caller asserts.
        settle(100);
    }

    private void section(String label) throws InterruptedException {
        // Needs the side menu; with the top-bar theme there is no "Menu" entry, and that test taps
        // section labels directly.
        tap("Menu");
        tap(label);
    }

    private static Intent started() throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so successive calls yield
        // successive starts.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private String deviceId() {
        // The device id the backend uses to record which alerts this device has seen.
        return ViewFactory.getPrefString("aparelho");
    }

    @Test
    public void navigationSwitchesSectionsAndBackGoesHomeThenLeaves() throws Exception {
        openMain();
        // Each menu label paired with the currentScreenName it should select.
        String[][] sections = {{"TV ao vivo", "live"}, {"Filmes", "vod"}, {"Séries", "series"}, {"Minha lista", "lista"},
                {"Buscar", "busca"}, {"Ajustes", "ajustes"}};
        for (String[] s : sections) {
            section(s[0]);
            assertEquals(s[1], main.currentScreenName);
            assertTrue(main.currentScreen.getFocusTarget().isShown());
        }
        // The first back goes from a section to home, "inicio"; only a back from home finishes the
        // activity.
        main.onBackPressed();
        assertEquals("inicio", main.currentScreenName);
        assertNotNull(find("Séries para assistir"));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void topBarWhenThemeSaysTopo() throws Exception {
        // Set before openMain because the theme comes with the config loaded at start-up.
        servers.backend.config.getJSONObject("tema").put("menu", "topo");
        openMain();
        assertNull(find("Menu"));
        tap("Séries");
        assertEquals("series", main.currentScreenName);
        waitUntil(() -> find("Turma do Quintal") != null);
    }

    @Test
    public void popupAlertShowsOnceWithItsLinkAndIsReportedSeen() throws Exception {
        // Alert id 7 in popup mode with a button; the test expects the button to open the link and
        // the backend to record id 7 as seen.
        servers.backend.config.getJSONArray("alertas").put(new JSONObject().put("id", 7).put("modo", "popup")
                .put("titulo", "Novidade").put("mensagem", "Chegou a nova grade.").put("link", "https://backend.example/grade").put("botao", "Ver grade"));
        openMain();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find("Chegou a nova grade."));
        tap("Ver grade");
        assertEquals("https://backend.example/grade", started().getDataString());
        waitUntil(() -> servers.backend.seenAlerts(deviceId()).contains(7));
        ShadowDialog.getLatestDialog().dismiss();
        // After reset, getLatestDialog stays null unless a new dialog is shown.
        ShadowDialog.reset();
        // Re-delivers the "alertas" key as a config change; no dialog may reappear for id 7, which
        // is why fresh() clears the shown ids between tests.
        main.accept(Collections.singleton("alertas"));
        settle(1000);
        assertNull("an alert shows once", ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerButtonReportsTheClickAndOpensItsLink() throws Exception {
        openMain();
        tap("Ver estreias");
        assertEquals("https://backend.example/estreias", started().getDataString());
        // Banner id 1 is the default config's banner carrying the "Ver estreias" button.
        waitUntil(() -> servers.backend.bannerClicks.contains(1));
    }

    @Test
    public void withoutBannersTheHeroShowsNewestFilmsAndAdvancesByItself() throws Exception {
        servers.backend.config.remove("banners");
        // Frames only as the clock moves: else idling never ends while a progress bar fills.
        ShadowChoreographer.setPaused(true);
        openMain();
        // Waits for both the hero title and its play button before reading the slide.
        waitUntil(() -> find("O Farol") != null && find("Assistir") != null);
        String first = heroTitle();
        assertEquals("O Farol", first);
        // Advances only because waitUntil lets the clock move while the choreographer is paused.
        waitUntil(() -> !heroTitle().equals(first));
        assertEquals("Corrida Final", heroTitle());
        tap("Assistir");
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // 1002 is Corrida Final's id in the test catalog.
        assertEquals(1002, play.getIntExtra("id", 0));
        // D-pad right on the last button halfway through a slide: the next slide gets its full 8 s.
        SlideshowView hero = ((HomeView) main.screenCache.get("inicio")).carousel;
        // Four seconds into Corrida Final's slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The last button has no right neighbour, so D-pad right changes the slide instead of
        // moving focus.
        hero.actionRow.getChildAt(hero.actionRow.getChildCount() - 1).requestFocus();
        hero.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        String next = heroTitle();
        assertNotEquals("Corrida Final", next);
        // Worked timing: 6 s after the key the slide is unchanged (6 < 8); 3 s more makes 9 > 8
        // and it has advanced. Had the old timer kept running, it would have fired 4 s after the
        // key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(next, heroTitle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(next, heroTitle());
    }

    private String heroTitle() {
        // The hero's title text is shown in subtitleView of the home view cached under "inicio".
        return ((HomeView) main.screenCache.get("inicio")).carousel.subtitleView.getText().toString();
    }

    @Test
    public void accountNoticeRenewsAndAlertStripClosesAndIsReportedSeen() throws Exception {
        openMain();
        tap("Renovar");
        assertEquals("https://backend.example/renovar", started().getDataString());
        // Matched by prefix, since the strip's full text continues after the dash.
        assertNotNull(find("Manutenção — "));
        tap("Fechar");
        assertNull(find("Manutenção — "));
        // Closing the strip reports alert id 1 as seen.
        waitUntil(() -> servers.backend.seenAlerts(deviceId()).contains(1));
    }

    @Test
    public void continueWatchingResumesFilmsAndSendsFinishedEpisodesToTheirSeries() throws Exception {
        // A film at 1200 of 3000 s, unfinished, and an episode at 2900 of 3000 s, marked
        // concluido, both saved as local progress.
        JSONArray progress = new JSONArray()
                .put(new JSONObject().put("tipo", "vod").put("id", 1002).put("titulo", "Corrida Final").put("capa", "").put("ext", "mkv")
                        .put("posicao", 1200).put("duracao", 3000).put("concluido", 0).put("em", 200))
                .put(new JSONObject().put("tipo", "serie").put("id", 5001).put("serie_id", 2001).put("titulo", "Mar Aberto").put("capa", "")
                        .put("temporada", 1).put("episodio", 1).put("ext", "mp4").put("posicao", 2900).put("duracao", 3000).put("concluido", 1).put("em", 100));
        // Committed before openMain so the home row is built from it.
        ViewFactory.prefs.edit().putString("progresso", progress.toString()).commit();
        openMain();
        assertNotNull(find("Continuar assistindo"));
        // 3000 − 1200 = 1800 s left, shown as 30 minutes.
        tap("Faltam 30 min");
        Intent film = started();
        assertEquals(PlayerActivity.class.getName(), film.getComponent().getClassName());
        assertEquals(1002, film.getIntExtra("id", 0));
        // The saved 1200 s resume point is passed in milliseconds: 1200 × 1000.
        assertEquals(1_200_000L, film.getLongExtra("inicio", 0));
        // The finished episode leads to its series' detail, so the intent carries serie_id 2001,
        // not episode id 5001.
        tap("Próximo episódio");
        Intent series = started();
        assertEquals(DetalheActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(2001, series.getIntExtra("id", 0));
    }

    @Test
    public void openChannelsRowPlaysTheGroupsBestChannel() throws Exception {
        openMain();
        tap("Canais abertos");
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("live", play.getStringExtra("tipo"));
        // 101 is the channel the search test finds as Globo HD.
        assertEquals(101, play.getIntExtra("id", 0));
    }

    @Test
    public void filmsListCategoriesAndACardOpensTheDetail() throws Exception {
        openMain();
        section("Filmes");
        // Comédia appearing shows the category list has been filled.
        waitUntil(() -> find("Comédia") != null);
        assertNotNull(find("Adicionados recentemente"));
        tap("Ação");
        // find also accepts a prefix, so the text is compared exactly to pin the count for Ação.
        assertEquals("2 filmes", ((TextView) find("2 filmes")).getText().toString());
        tap("Corrida Final");
        Intent detail = started();
        assertEquals(DetalheActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, detail.getIntExtra("id", 0));
        assertEquals("vod", detail.getStringExtra("tipo"));
    }

    @Test
    public void categoryFiltersKeepAdultOutOfAggregatesAndListFavourites() throws Exception {
        openMain();
        // Saved before the section opens so its Minha lista filter holds this film.
        ViewFactory.toggleFavorite("vod", 1101, "Casa Cheia", "", "mp4");
        section("Filmes");
        CategoryPanel films = (CategoryPanel) main.currentScreen;
        waitUntil(() -> films.catalog != null);
        tap("Todos");
        assertEquals("3 filmes", films.countView.getText().toString());
        tap("Minha lista");
        assertEquals(1, films.items.size());
        tap("Adultos +18");
        assertEquals(1, films.items.size());
        // Three films, the first being O Farol, which the hero test also shows first among the
        // newest.
        tap("Adicionados recentemente");
        assertEquals("O Farol", ((app.ui.MediaItem) films.items.get(0)).name);
        assertEquals(3, films.items.size());
    }

    @Test
    public void catalogComesFromTheBackendAndIsCachedInMemoryAndOnDisk() throws Exception {
        openMain();
        CategoryData vod = CatalogRepository.memoryCatalog("vod");
        // Four films arrive from the backend and are held in memory.
        assertEquals(4, vod.items.size());
        assertTrue(servers.backend.catalogRequests.contains("vod"));
        File file = CatalogRepository.cacheFile(main, "vod");
        assertTrue("the disk cache is written", file.isFile());
        int asked = servers.backend.catalogRequests.size();
        // Only the memory copy is dropped, so the next load must come from the disk file without a
        // request.
        CatalogRepository.catalogs.clear();
        assertEquals(4, CatalogRepository.loadCatalog(main, "vod", false).items.size());
        assertEquals("a fresh disk copy needs no fetch", asked, servers.backend.catalogRequests.size());
        servers.stop();
        servers = null;
        // With the servers stopped, a load with true still returns the stored 4 items.
        CategoryData stale = CatalogRepository.loadCatalog(main, "vod", true);
        assertEquals("without a server the old copy serves", 4, stale.items.size());
    }

    @Test
    public void catalogFallsBackToTheIptvServerWhenTheBackendRefuses() throws Exception {
        openMain();
        // Memory and disk are cleared so the load must go to the network.
        CatalogRepository.clearCache(main);
        // A token the backend refuses for this login.
        ViewFactory.prefs.edit().putString("token", "revoked").commit();
        int asked = servers.backend.catalogRequests.size();
        CategoryData series = CatalogRepository.loadCatalog(main, "series", false);
        // catalogRequests does not grow, yet 2 series arrive, so they come from the IPTV server.
        assertEquals(asked, servers.backend.catalogRequests.size());
        assertEquals(2, series.items.size());
        assertEquals("Mar Aberto", series.findById(2001).name);
    }

    @Test
    public void myListShowsFavouritesSavedAndOpensThem() throws Exception {
        openMain();
        section("Filmes");
        waitUntil(() -> find("Casa Cheia") != null);
        View card = find("Casa Cheia");
        while (!(card.getParent() instanceof AdapterView)) card = (View) card.getParent();
        AdapterView<?> grid = (AdapterView<?>) card.getParent();
        // Calls the long-click listener directly, which adds the film to the favourites and shows
        // a toast.
        grid.getOnItemLongClickListener().onItemLongClick(grid, card, grid.getPositionForView(card), 0);
        assertEquals("Casa Cheia entrou na Minha lista.", ShadowToast.getTextOfLatestToast());
        section("Minha lista");
        // Favourites are grouped under a Filmes heading.
        assertNotNull(find("Filmes"));
        tap("Casa Cheia");
        Intent detail = started();
        assertEquals(DetalheActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1101, detail.getIntExtra("id", 0));
    }

    @Test
    public void pickedProfileBringsItsListAndProgressToMain() throws Exception {
        openMain();
        // Keeps ana's profile id so it can be restored after writing Beto's data.
        String ana = ViewFactory.getPrefString("perfil");
        AppConfig.postAction("perfil_criar", new JSONObject().put("id", 0).put("nome", "Beto").put("cor", "#9B51E0"));
        // Beto is the second profile returned; switching the pref to his id makes the next pushes
        // store under him.
        ViewFactory.saveString("perfil", String.valueOf(AppConfig.fetchAction("perfis").optJSONArray("perfis").getJSONObject(1).getInt("id")));
        AppConfig.pushFavorite("vod", 1101, "Casa Cheia", "", "mp4", true);
        AppConfig.pushProgress(new JSONObject().put("tipo", "vod").put("id", 1002).put("titulo", "Corrida Final").put("capa", "")
                .put("ext", "mkv").put("posicao", 1200).put("duracao", 3000).put("concluido", 0).put("em", 200));
        // Back to ana, so Beto's list and progress can only reach main through the picker.
        ViewFactory.saveString("perfil", ana);
        // forcar opens the picker even after a profile is saved.
        PerfilActivity p = open(new Intent(RuntimeEnvironment.getApplication(), PerfilActivity.class).putExtra("forcar", true));
        waitUntil(() -> find(p.getWindow().getDecorView(), "Beto") != null);
        tap(p.getWindow().getDecorView(), "Beto");
        // Picking Beto starts a new main screen, which replaces the field so later lookups use it.
        main = open(started());
        assertNotNull(find("Continuar assistindo"));
        assertNotNull(find("Faltam 30 min"));
        section("Minha lista");
        assertNotNull(find("Casa Cheia"));
    }

    @Test
    public void searchFiltersAfterTypingAndOpensResults() throws Exception {
        openMain();
        section("Buscar");
        EditText field = ((app.ui.SearchPanel) main.currentScreen).searchField;
        // Typing starts a search whose results appear later, hence the waits.
        field.setText("farol");
        waitUntil(() -> find("O Farol") != null);
        tap("O Farol");
        Intent detail = started();
        assertEquals(DetalheActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getIntExtra("id", 0));
        field.setText("glob");
        waitUntil(() -> find("Globo HD") != null);
        tap("Globo HD");
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getIntExtra("id", 0));
        // A single letter gets the minimum-length hint instead of results.
        field.setText("x");
        waitUntil(() -> find("Digite pelo menos 2 letras.") != null);
    }
}
