/*
 * Robolectric tests of the player, with ShadowMediaPlayer giving every source 600 s of media
 * unless the source is listed as failing. record installs that provider and logs each source the
 * player opens, so tests compare the latest with a URL built from servers.filesBase. detail reruns
 * the application start with a saved login, walks to main, then opens a detail screen directly.
 * play taps a button there and builds the started player, waiting until it plays. Saved progress
 * is checked both locally through ViewFactory.findProgress and on the backend through its
 * "continuar" action.
 */
package com.dalvolix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.ui.AppConfig;
import app.ui.ViewFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player: a film, an episode and its successor, resuming, and a stream that fails. */
public class PlayerTest extends AppTest {

    /** Every stream the player opened, in order; the ones in failing don't open. */
    private final List<DataSource> opened = new ArrayList<>();
    /**
     * Sources the provider will report as having no media.
     */
    private final List<DataSource> failing = new ArrayList<>();

    private void record() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            opened.add(ds);
            // MediaInfo(600_000, 300): a 600 000 ms duration with a 300 ms preparation delay; null
            // gives the shadow no media for that source.
            return failing.contains(ds) ? null : new ShadowMediaPlayer.MediaInfo(600_000, 300);
        });
    }

    private DataSource stream(String path) {
        // The URL the player is expected to open, as a DataSource comparable with the ones logged.
        return DataSource.toDataSource(servers.filesBase + path);
    }

    /** After the start-up with ana's login, the detail screen as a card opens it, loaded. */
    private DetalheActivity detail(String tipo, int id, String nome) throws Exception {
        record();
        saveLogin("ana", "1234");
        // The process starts with the login saved, as after a restart.
        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Opens each started activity in turn until main is reached, however many screens lie
        // between.
        for (Activity a = open(nextActivity()); !(a instanceof MainActivity); a = open(nextActivity())) { }
        DetalheActivity d = open(new Intent(RuntimeEnvironment.getApplication(), DetalheActivity.class)
                .putExtra("tipo", tipo).putExtra("id", id).putExtra("nome", nome).putExtra("capa", "").putExtra("ext", ""));
        // details is filled only once the detail has loaded, and the buttons depend on it.
        waitUntil(() -> d.details != null);
        return d;
    }

    /** Taps the view showing text (or starting with it) and opens the player it starts. */
    private static ActivityController<PlayerActivity> play(Activity a, String text) throws Exception {
        tap(a, text);
        Intent next = nextActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, next).setup();
        // The player is created asynchronously, so it is polled for both existence and playback.
        waitUntil(() -> c.get().player != null && c.get().player.isPlaying());
        return c;
    }

    private static void tap(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = null;
        // Keeps the last exact text match, else the first view whose text contains it.
        for (View each : found) if (v == null || ((TextView) each).getText().toString().equals(text)) v = each;
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Runs the work the key events posted so the caller can assert on the result right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject remoteProgress(String tipo, int id) {
        // Fetches the list from the backend on each call; returns null when no entry has this type
        // and id.
        JSONArray list = AppConfig.fetchAction("continuar").optJSONArray("continuar");
        for (int i = 0; i < list.length(); i++) {
            JSONObject e = list.optJSONObject(i);
            if (e.optString("tipo").equals(tipo) && e.optInt("id") == id) return e;
        }
        return null;
    }

    @Test
    public void filmPlaysFromTheSavedServerAndItsProgressIsKeptOnLeaving() throws Exception {
        ActivityController<PlayerActivity> c = play(detail("vod", 1101, "Casa Cheia"), "Assistir");
        PlayerActivity p = c.get();
        // The film plays from the saved server with ana's login and the .mp4 extension.
        assertEquals(stream("/movie/ana/1234/1101.mp4"), opened.get(opened.size() - 1));
        assertEquals("Casa Cheia", p.titleView.getText().toString());
        key(p, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        key(p, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // Two fast-forwards reach at least 20 s, so each jumps at least 10 s.
        assertTrue(p.player.getCurrentPosition() >= 20_000);
        key(p, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitUntil(() -> !p.player.isPlaying());
        long paused = p.player.getCurrentPosition();
        // Over 1.5 s of pause the position must not move.
        settle(1500);
        assertEquals(paused, p.player.getCurrentPosition());
        key(p, KeyEvent.KEYCODE_MEDIA_REWIND);
        // Rewind goes back exactly 10 000 ms.
        assertEquals(paused - 10_000, p.player.getCurrentPosition());
        // Progress is saved while the activity is paused, stopped and destroyed.
        c.pause().stop().destroy();
        JSONObject local = ViewFactory.findProgress(1101, "vod");
        // Saved in whole seconds: a position of 21 000 ms would be saved as 11 after the 10 s
        // rewind.
        assertEquals((paused - 10_000) / 1000, local.getLong("posicao"));
        // The 600 000 ms media length saved as 600 s.
        assertEquals(600, local.getLong("duracao"));
        waitUntil(() -> remoteProgress("vod", 1101) != null);
        assertEquals((paused - 10_000) / 1000, remoteProgress("vod", 1101).getLong("posicao"));
    }

    @Test
    public void filmResumesFromItsSavedPosition() throws Exception {
        DetalheActivity d = detail("vod", 1101, "Casa Cheia");
        ViewFactory.saveProgress("vod", 1101, 0, "Casa Cheia", "", 0, 0, "mp4", 125, 600);
        // Reruns onResume so the detail picks up the progress and offers the resume button.
        d.onResume();
        PlayerActivity p = play(d, "Continuar de").get();
        // The saved 125 s resume point, in milliseconds.
        assertTrue(p.player.getCurrentPosition() >= 125_000);
        // A start under 30 s, or a finished film, starts from the beginning.
        ViewFactory.saveProgress("vod", 1101, 0, "Casa Cheia", "", 0, 0, "mp4", 20, 600);
        PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class, new Intent(d, PlayerActivity.class)
                .putExtra("tipo", "vod").putExtra("id", 1101).putExtra("ext", "mp4").putExtra("inicio", -1L)).setup().get();
        waitUntil(() -> again.player.isPlaying());
        assertTrue(again.player.getCurrentPosition() < 5_000);
    }

    @Test
    public void episodeNearItsEndOffersTheNextWhichPlaysAfterTheCountdown() throws Exception {
        PlayerActivity p = play(detail("series", 2101, "Turma do Quintal"), "Assistir").get();
        // The title combines the series name with season and episode.
        assertEquals("Turma do Quintal · T1:E1", p.titleView.getText().toString());
        int first = p.contentId;
        assertEquals(stream("/series/ana/1234/" + first + ".mp4"), opened.get(opened.size() - 1));
        // 580 s of 600 leaves 20 s, close enough to the end to offer the next episode.
        p.player.seekTo(580_000);
        waitUntil(() -> p.nextEpisodePanel != null);
        // The panel's tag holds the countdown text, which starts at 10 s.
        assertEquals("Começa em 10 s", ((TextView) p.nextEpisodePanel.getTag()).getText().toString());
        // When the countdown ends the same player switches to the next episode's id.
        waitUntil(() -> p.contentId != first);
        assertEquals("Turma do Quintal · T1:E2", p.titleView.getText().toString());
        assertEquals(stream("/series/ana/1234/" + p.contentId + ".mp4"), opened.get(opened.size() - 1));
        waitUntil(() -> p.player.isPlaying());
        assertTrue(p.player.getCurrentPosition() < 30_000);
        // The episode left near its end counts as watched.
        assertTrue(ViewFactory.findProgress(first, "serie").getLong("posicao") >= 580);
    }

    @Test
    public void failingStreamRetriesThenShowsTheErrorWhoseRetryPlays() throws Exception {
        DetalheActivity d = detail("vod", 1002, "Corrida Final");
        failing.add(stream("/movie/ana/1234/1002.mkv"));
        tap(d, "Assistir");
        // Built by hand because play would wait for playback that never starts.
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, nextActivity()).setup().get();
        waitUntil(() -> p.errorPanel != null);
        // From the first opening of the failing stream to the end of the log there are 3 openings,
        // that is, the stream was tried three times before the error panel.
        assertEquals(3, opened.size() - opened.indexOf(failing.get(0)));
        ArrayList<View> shown = new ArrayList<>();
        p.errorPanel.findViewsWithText(shown, "Não foi possível reproduzir este conteúdo.", View.FIND_VIEWS_WITH_TEXT);
        // The error message appears once in the panel.
        assertEquals(1, shown.size());
        // The next try finds media for the stream, so "Tentar de novo" plays it and the panel is
        // removed.
        failing.clear();
        tap(p, "Tentar de novo");
        waitUntil(() -> p.player.isPlaying());
        assertEquals(null, p.errorPanel);
    }
}
