/*
 * Exercises the live channel screen in phone and TV layouts with Robolectric's MediaPlayer shadow.
 * liveScreen installs a media-info provider that records every data source opened and fails any
 * listed in failing. It then restarts the app with a saved login and shows the live screen once
 * the channel list has items. The phone test follows a tap into the player, steps channels with
 * channel keys and opens the guide dialog. Under the leanback feature, the TV test checks that a
 * first click previews in place, a second opens the player, and leaving the screen ends the
 * preview.
 */
package com.dalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;

import app.ui.CatalogRepository;
import app.ui.ChannelView;
import app.ui.EpgCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live TV screen with its guide, its preview on TV, and the player of a channel. */
public class LiveTvTest extends AppTest {

    /**
     * Every data source the shadow player was asked to open, in order; the last element is the
     * stream opened most recently.
     */
    private final List<DataSource> opened = new ArrayList<>();
    /**
     * Sources listed here get null media info from the provider below, so opening them fails.
     */
    private final List<DataSource> failing = new ArrayList<>();
    private MainActivity main;

    /** The main screen after the start-up with ana's login, on the live TV screen once it filled. */
    private ChannelView liveScreen() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            opened.add(ds);
            // Every other source reports 600,000 ms of media with a 300 ms preparation delay.
            return failing.contains(ds) ? null : new ShadowMediaPlayer.MediaInfo(600_000, 300);
        });
        saveLogin("ana", "1234");
        // The process starts with the login saved, as after a restart.
        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity a = open(nextActivity());
        while (!(a instanceof MainActivity)) a = open(nextActivity());
        main = (MainActivity) a;
        main.showScreen("live");
        ChannelView live = (ChannelView) main.currentScreen;
        // The channel list fills asynchronously; waiting for a count above zero keeps item clicks
        // from landing on an empty adapter.
        waitUntil(() -> live.getChannelList().getCount() > 0);
        return live;
    }

    private DataSource live(int id) {
        // Stream URLs put the user, the password and the channel id under the files server's live
        // path, ending in .ts.
        return DataSource.toDataSource(servers.filesBase + "/live/ana/1234/" + id + ".ts");
    }

    private static void key(Activity a, int code) {
        // Both down and up are dispatched, as a full key press would send them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void phoneListShowsCategoriesAndProgrammesAndATapPlaysWhereChannelKeysStepThroughTheCategory() throws Exception {
        ChannelView live = liveScreen();
        View root = main.getWindow().getDecorView();
        assertEquals("Todos os canais", live.getTitleView().getText().toString());
        // The guide text can only be looked up once an EPG entry for channel 101 is cached, so
        // both parts are checked inside the wait.
        waitUntil(() -> EpgCache.getEntry(101) != null && findText(root, EpgCache.getEntry(101).current.title) != null);
        // A server that sends the guide's text plain: it shows as sent.
        assertEquals("Mesa Redonda", CatalogRepository.decodeBase64("Mesa Redonda"));
        tapText(root, "Abertos");
        assertEquals("4 canais", live.getSubtitleView().getText().toString());
        // Position 1 in the "Abertos" list is SBT, which the player opens as channel 102.
        live.getChannelList().performItemClick(null, 1, 0);
        Intent next = nextActivity();
        assertEquals("live", next.getStringExtra("tipo"));
        PlayerActivity p = open(next);
        waitUntil(() -> p.player.isPlaying());
        assertEquals(live(102), opened.get(opened.size() - 1));
        assertEquals("SBT", p.titleView.getText().toString());
        waitUntil(() -> p.subtitulo.getText().toString().startsWith("Agora: "));
        // Channel up moves to the next channel in the category. Three steps down in a four-channel
        // category equal one step up, so they land on Band HD, which shows that stepping wraps.
        key(p, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals("Record SP2", p.titleView.getText().toString());
        key(p, KeyEvent.KEYCODE_CHANNEL_DOWN);
        key(p, KeyEvent.KEYCODE_CHANNEL_DOWN);
        key(p, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals("Band HD", p.titleView.getText().toString());
        waitUntil(() -> p.player.isPlaying());
        assertEquals(live(104), opened.get(opened.size() - 1));
        // The guide opens as a dialog, which is read through ShadowDialog rather than the player
        // window.
        tapText(p.getWindow().getDecorView(), "Programação");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertNotNull(findText(guide.getWindow().getDecorView(), "Programação · Band HD"));
        assertNotNull(findText(guide.getWindow().getDecorView(), "AGORA"));
    }

    @Test
    public void tvSelectionShowsTheGuideOkPreviewsSecondOkOpensThePlayerAndLeavingStops() throws Exception {
        // Declaring the leanback feature before the screen is built makes the app take its TV
        // behaviour.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        ChannelView live = liveScreen();
        live.getChannelList().requestFocus();
        // Selection alone fills the name and guide panel without starting any playback.
        live.getChannelList().setSelection(2);
        waitUntil(() -> live.getNameView().getText().toString().equals("Record SP2") && live.getEpgContainer().getChildCount() > 0);
        assertNull(live.getPlayerSession());
        live.getChannelList().performItemClick(null, 0, 0);
        waitUntil(() -> live.getPlayerSession() != null && live.getPlayerSession().isPlaying());
        assertEquals(live(101), opened.get(opened.size() - 1));
        assertEquals("Globo HD", live.getNameView().getText().toString());
        // The next source is set to fail, so the preview leaves its note beside the channel name
        // instead of playing.
        failing.add(live(102));
        live.getChannelList().performItemClick(null, 1, 0);
        waitUntil(() -> live.getNameView().getText().toString().contains("não abriu"));
        assertEquals("SBT\n(o canal não abriu agora)", live.getNameView().getText().toString());
        live.getChannelList().performItemClick(null, 0, 0);
        waitUntil(() -> live.getPlayerSession().isPlaying());
        // A second click on the channel already previewing opens the full player and releases the
        // preview session.
        live.getChannelList().performItemClick(null, 0, 0);
        assertEquals(PlayerActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertNull(live.getPlayerSession());
        live.getChannelList().performItemClick(null, 2, 0);
        waitUntil(() -> live.getPlayerSession() != null);
        // Leaving the live screen stops the preview and resets the playing channel id to 0.
        main.showScreen("inicio");
        assertNull(live.getPlayerSession());
        assertTrue(live.getPlayingChannelId() == 0);
    }
}
