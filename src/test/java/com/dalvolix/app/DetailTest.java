/*
 * Checks the film and series detail screen, opened either by tapping a shelf card after a full
 * login or directly with the extras a card passes. loaded holds every test back until the screen
 * has its details. Assertions cover the meta line, the intents the actions start (player extras
 * and trailer links), and the progress and favourites kept through ViewFactory, whose server copy
 * is polled until it matches. Progress is seeded with saveProgress, and the screen is redrawn
 * through renderActions or onResume to see how the resume, watched and next-episode choices react.
 */
package com.dalvolix.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.AppConfig;
import app.ui.EpisodeParser;
import app.ui.ViewFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen of a film and of a series, opened from a card on the main screen. */
public class DetailTest extends AppTest {

    /** Starts the app and logs in as ana on the login screen; returns what the login starts. */
    private static Intent login() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = open(nextActivity());
        login.usuario.setText("ana");
        login.senha.setText("1234");
        tap(login, "Entrar");
        // Returns the intent the login starts without opening it; callers that only need the
        // session ignore it.
        return nextActivity();
    }

    /** Taps the card on the main screen and opens the detail screen it starts. */
    private static DetalheActivity openCard(String shelf, String name) throws Exception {
        Activity main = open(login());
        while (!(main instanceof MainActivity)) main = open(nextActivity());
        // main is reassigned in the loop, so the lambda below captures this unchanging copy
        // instead.
        Activity home = main;
        waitUntil(() -> find(home, shelf) != null && find(home, name) != null);
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // When the name appears in several views, the last one in traversal order is taken as the
        // card to tap.
        View card = found.get(found.size() - 1);
        while (!card.isClickable()) card = (View) card.getParent();
        card.performClick();
        return loaded(open(nextActivity()));
    }

    /** The detail screen as a card starts it (MainActivity.openDetail). */
    private static DetalheActivity openDetail(String tipo, int id, String nome) throws Exception {
        // tipo here is "vod" or "series", while the player extras checked below use "serie" for an
        // episode. capa and ext are passed empty.
        return loaded(open(new Intent(RuntimeEnvironment.getApplication(), DetalheActivity.class).putExtra("tipo", tipo)
                .putExtra("id", id).putExtra("nome", nome).putExtra("capa", "").putExtra("ext", "")));
    }

    private static DetalheActivity loaded(DetalheActivity d) throws InterruptedException {
        // details becomes non-null once the fetch has finished, and tests read the screen's fields
        // only after that.
        waitUntil(() -> d.details != null);
        return d;
    }

    /** The view showing exactly this text, else the first whose text starts with it. */
    private static View find(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View first = null;
        for (View v : found) {
            String shown = ((TextView) v).getText().toString();
            if (shown.equals(text)) return v;
            // A prefix match lets "Continuar de" find "Continuar de 2:05". An exact match later in
            // the list still wins over an earlier prefix match.
            if (first == null && shown.startsWith(text)) first = v;
        }
        return first;
    }

    private static void tap(Activity a, String text) {
        View v = find(a, text);
        // Fails with the missing text named, rather than with a null pointer in the climb below.
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private static void longTap(Activity a, String text) {
        View v = find(a, text);
        while (!v.isLongClickable()) v = (View) v.getParent();
        v.performLongClick();
    }

    /** The activity the screen starts next; a link that leaves the app comes back as its URI. */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void filmShowsItsInfoAndPlaysFromTheStart() throws Exception {
        DetalheActivity d = openCard("Filmes para você", "O Farol");
        // 1h 52min is 112 minutes, the same 6720 seconds used as the film's duration in the
        // progress entries below.
        assertEquals("Filme  ·  2025  ·  1h 52min  ·  ★ 7.8  ·  Ação, Suspense", d.metaLabel.getText().toString());
        assertEquals("Um faroleiro descobre um segredo no fundo do mar.", d.synopsisView.getText().toString());
        assertNotNull(find(d, "Marina Alves, João Prado"));
        assertNotNull(find(d, "Lia Campos"));
        assertEquals(View.GONE, d.loadingIndicator.getVisibility());
        tap(d, "Assistir");
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vod", play.getStringExtra("tipo"));
        assertEquals(1001, play.getIntExtra("id", 0));
        assertEquals("mp4", play.getStringExtra("ext"));
        // A default of 99 tells a missing extra apart from an explicit start at 0.
        assertEquals(0L, play.getLongExtra("inicio", 99));
        tap(d, "Trailer");
        assertEquals("https://www.youtube.com/watch?v=abcDEF12345", started().getDataString());
    }

    @Test
    public void resumeOnlyForAnUnfinishedFilmPastThirtySeconds() throws Exception {
        login();
        // Progress is in seconds: 125 of 6720 is 2:05, past the threshold and far from the end, so
        // both resume and restart are offered.
        ViewFactory.saveProgress("vod", 1001, 0, "O Farol", "", 0, 0, "mp4", 125, 6720);
        DetalheActivity d = openDetail("vod", 1001, "O Farol");
        tap(d, "Continuar de 2:05");
        // A resume sends inicio as -1, while a restart sends 0.
        assertEquals(-1L, started().getLongExtra("inicio", 99));
        tap(d, "Do início");
        assertEquals(0L, started().getLongExtra("inicio", 99));

        // At exactly 30 seconds no restart choice appears, so resuming needs strictly more than 30
        // seconds.
        ViewFactory.saveProgress("vod", 1001, 0, "O Farol", "", 0, 0, "mp4", 30, 6720);
        // renderActions redraws the buttons from the stored progress without reopening the screen.
        d.renderActions();
        assertNull(find(d, "Do início"));
        // At 6500 of 6720 seconds, with 220 left, the film counts as finished, so only a plain
        // "Assistir" starting at 0 remains.
        ViewFactory.saveProgress("vod", 1001, 0, "O Farol", "", 0, 0, "mp4", 6500, 6720);
        d.renderActions();
        assertNull(find(d, "Continuar de"));
        tap(d, "Assistir");
        assertEquals(0L, started().getLongExtra("inicio", 99));
    }

    @Test
    public void watchedToggleMarksAndUnmarksTheFilm() throws Exception {
        login();
        DetalheActivity d = openDetail("vod", 1001, "O Farol");
        tap(d, "Marcar como assistido");
        assertEquals("Marcado como assistido.", ShadowToast.getTextOfLatestToast());
        JSONObject entry = ViewFactory.findProgress(1001, "vod");
        assertEquals(1, entry.optInt("concluido"));
        // Marking fills the duration from the details (6720 s) and sets concluido to 1.
        assertEquals(6720, entry.optInt("duracao"));
        assertNotNull(find(d, "Assistido"));
        // The server copy is updated in the background, so it is polled instead of read once.
        waitUntil(() -> onServer("continuar").contains("\"concluido\":1"));
        tap(d, "Assistido");
        assertEquals("Desmarcado.", ShadowToast.getTextOfLatestToast());
        // Unmarking removes the entry entirely rather than resetting concluido.
        assertNull(ViewFactory.findProgress(1001, "vod"));
        assertNotNull(find(d, "Marcar como assistido"));
        waitUntil(() -> !onServer("continuar").contains("\"id\":1001"));
    }

    /** What the server holds for this device's profile: "continuar" (progress) or "favoritos". */
    private static String onServer(String key) {
        // Both lists come from one "continuar" response under different keys. A missing key yields
        // "", so contains checks simply fail.
        JSONArray list = AppConfig.fetchAction("continuar").optJSONArray(key);
        return list == null ? "" : list.toString();
    }

    @Test
    public void favouriteToggleAddsAndRemovesHereAndOnTheServer() throws Exception {
        login();
        DetalheActivity d = openDetail("vod", 1001, "O Farol");
        tap(d, "Minha lista");
        assertTrue(ViewFactory.isFavorite(1001, "vod"));
        assertNotNull(find(d, "Na minha lista"));
        waitUntil(() -> onServer("favoritos").contains("\"id\":1001"));
        tap(d, "Na minha lista");
        assertFalse(ViewFactory.isFavorite(1001, "vod"));
        assertNull(find(d, "Na minha lista"));
        waitUntil(() -> !onServer("favoritos").contains("\"id\":1001"));
    }

    @Test
    public void seriesShowsSeasonTabsAndPlaysAnEpisode() throws Exception {
        DetalheActivity d = openCard("Séries para assistir", "Mar Aberto");
        assertEquals("Série  ·  2024  ·  2 temporadas  ·  ★ 8.4  ·  Drama", d.metaLabel.getText().toString());
        // Season 1 is shown by default, with its episode 3 listed; after switching to season 2,
        // that row is gone.
        assertNotNull(find(d, "3. O Resgate"));
        assertNotNull(find(d, "Assistir T1:E1"));
        tap(d, "Temporada 2");
        assertEquals(2, d.selectedSeason);
        assertNull(find(d, "3. O Resgate"));
        tap(d, "2. Maré Alta");
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("serie", play.getStringExtra("tipo"));
        // id is the episode's own id, while serie_id carries the series id 2001.
        assertEquals(200122, play.getIntExtra("id", 0));
        assertEquals(2001, play.getIntExtra("serie_id", 0));
        assertEquals(2, play.getIntExtra("temporada", 0));
        assertEquals(2, play.getIntExtra("episodio", 0));
        assertEquals(0L, play.getLongExtra("inicio", 99));
        // EpisodeParser keeps static state after the series load, and it is asserted as it stands.
        assertEquals(2001, EpisodeParser.pageCount);
        assertEquals(5, EpisodeParser.seriesList.size());
        tap(d, "Trailer");
        // The series gets a search link built from its name and the word trailer, with spaces
        // encoded as %20.
        assertEquals("https://www.youtube.com/results?search_query=Mar%20Aberto%20trailer", started().getDataString());
    }

    @Test
    public void episodeWatchedStateDrivesTheNextEpisodeOffered() throws Exception {
        login();
        DetalheActivity d = openDetail("series", 2001, "Mar Aberto");
        // A long press toggles the watched state of a single episode and reports it in a toast.
        longTap(d, "1. Chegada");
        assertEquals("T1:E1 marcado como assistido.", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(d, "3 episódios · 1 assistido"));
        // With E1 watched, the offered next episode is E2.
        tap(d, "Próximo: T1:E2");
        assertEquals(200112, started().getIntExtra("id", 0));

        // 600 of 2640 seconds into T1:E2 shows as 10:00. onResume redraws the screen as it would
        // on return from the player.
        ViewFactory.saveProgress("serie", 200112, 2001, "Mar Aberto · T1:E2", "", 1, 2, "mp4", 600, 2640);
        d.onResume();
        assertNotNull(find(d, "Parou em 10:00"));
        tap(d, "Continuar T1:E2");
        // For an episode, inicio carries the stored position in milliseconds (600 s becomes
        // 600_000), unlike the -1 sent when the film resumes.
        assertEquals(600_000L, started().getLongExtra("inicio", 99));
        tap(d, "2. A Tempestade");
        // Tapping the episode row itself also resumes from the stored position.
        assertEquals(600_000L, started().getLongExtra("inicio", 99));

        longTap(d, "1. Chegada");
        assertEquals("T1:E1 desmarcado.", ShadowToast.getTextOfLatestToast());
        // With E1 unmarked the count reads 0, so neither the exact text nor a prefix of it
        // matches.
        assertNull(find(d, "3 episódios · 1 assistido"));
        tap(d, "Marcar a temporada como assistida");
        assertNotNull(find(d, "3 episódios · 3 assistidos"));
        // Once all of season 1 is marked, the next offer moves on to the first episode of season
        // 2.
        assertNotNull(find(d, "Próximo: T2:E1"));
        tap(d, "Desmarcar a temporada");
        assertNotNull(find(d, "3 episódios · 0 assistidos"));
    }

    @Test
    public void seriesReopensOnTheSeasonLastWatched() throws Exception {
        login();
        // Progress stored for an episode of season 2 makes the screen open on that season instead
        // of the first.
        ViewFactory.saveProgress("serie", 200121, 2001, "Mar Aberto · T2:E1", "", 2, 1, "mp4", 100, 2700);
        DetalheActivity d = openDetail("series", 2001, "Mar Aberto");
        assertEquals(2, d.selectedSeason);
        assertNotNull(find(d, "1. Volta"));
        assertNotNull(find(d, "Continuar T2:E1"));
    }

    @Test
    public void backButtonClosesTheScreen() throws Exception {
        login();
        DetalheActivity d = openDetail("vod", 1001, "O Farol");
        // The first child of the content frame is the screen's root, and its last child is clicked
        // as the back button.
        ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertTrue(d.isFinishing());
    }
}
