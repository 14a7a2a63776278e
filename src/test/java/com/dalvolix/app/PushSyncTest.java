/*
 * Tests how the app reacts to server-driven events: data messages handed to the Mensagens service,
 * SyncManager syncs driven by the test backend's revision changes, theme and update fields in the
 * config, progress and favourites round trips, and memory trimming. Pushes are built from
 * key/value pairs and delivered by calling onMessageReceived on a service that Robolectric
 * creates. Reactions on open screens are observed through a SetCallback added to
 * SyncManager.listeners, which the @After method removes again. Catalog clearing is checked by
 * creating the file cat_vod in the files directory and watching whether it survives.
 */
package com.dalvolix.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import app.ui.AppConfig;
import app.ui.ImageCache;
import app.ui.SetCallback;
import app.ui.SyncManager;
import app.ui.ThemeManager;
import app.ui.ViewFactory;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushSyncTest extends AppTest {

    /** The splash runs (registering the device) and routes on; the app stays in the foreground. */
    private static Intent start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Returns the intent the splash started, so callers can open the screen it routed to.
        return nextActivity();
    }

    private static void push(String... keyValues) {
        RemoteMessage.Builder m = new RemoteMessage.Builder("standin");
        // Arguments must come in key, value pairs; for example push("t", "alerta", "id", "5") adds
        // t=alerta and id=5.
        for (int i = 0; i < keyValues.length; i += 2) m.addData(keyValues[i], keyValues[i + 1]);
        // Each push gets a fresh service instance, so nothing is held in the instance between
        // pushes.
        Robolectric.setupService(Mensagens.class).onMessageReceived(m.build());
    }

    private static String pref(String key) {
        return ViewFactory.getPrefString(key);
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    private SetCallback listener;

    /** Listens to the change sets that the open screens get, until the test ends. */
    private Set<?>[] listen() {
        // A one-element array lets the lambda hand back a value; each callback overwrites it, so
        // only the latest change set is kept.
        Set<?>[] got = new Set<?>[1];
        listener = changes -> got[0] = changes;
        // Kept in the field so stopListening can remove it; only the registration from the latest
        // listen() call is removed.
        SyncManager.listeners.add(listener);
        return got;
    }

    @After
    public void stopListening() {
        SyncManager.listeners.remove(listener);
    }

    private static File cachedCatalog() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cat_vod");
        // createNewFile returns false if the file exists, so the assertion also checks that the
        // test started with no cached catalog.
        assertTrue(f.createNewFile());
        return f;
    }

    /** The server's answer to continuar for this login: the list under key. */
    private static JSONArray remote(String key) {
        JSONObject r = AppConfig.fetchAction("continuar");
        // A null answer becomes an empty array, so the waits below read a length of 0 instead of
        // failing.
        return r == null ? new JSONArray() : r.optJSONArray(key);
    }

    @Test
    public void contentPushClearsTheCatalogAndTellsTheScreens() throws Exception {
        File cache = cachedCatalog();
        Set<?>[] got = listen();
        push("t", "conteudo");
        waitUntil(() -> got[0] != null);
        assertTrue(got[0].contains("conteudo"));
        assertFalse(cache.exists());
    }

    @Test
    public void alertInTheBackgroundPostsANotificationThatOpensTheSplash() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Takes the splash's routing intent, then pause and stop leave no activity started, so the
        // app counts as being in the background.
        nextActivity();
        splash.pause().stop();
        // An alert without title and message, and a push of an unknown type that has them, both
        // post nothing, as the count of 0 shows.
        push("t", "alerta", "id", "5");
        push("t", "outro", "titulo", "X", "msg", "Y");
        assertEquals(0, shadowOf(notifications()).size());
        push("t", "alerta", "titulo", "Promo", "msg", "Filme novo no ar", "id", "5");
        // The alert with id 5 is expected under notification id 1005.
        Notification n = shadowOf(notifications()).getNotification(1005);
        assertNotNull(n);
        assertEquals("Promo", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Filme novo no ar", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notificacao, n.getSmallIcon().getResId());
        // The channel must already exist from app start and is not created by this push.
        assertNotNull("channel made at start", notifications().getNotificationChannel(n.getChannelId()));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void alertInTheForegroundSyncsTheConfigInstead() throws Exception {
        start();
        servers.backend.config.put("alertas", new JSONArray().put(new JSONObject().put("id", 2).put("titulo", "Aviso novo")));
        // With a screen in the foreground no notification is posted; the app fetches the config
        // instead, and the wait ends when the backend's new alert list has arrived.
        push("t", "alerta", "titulo", "Oi", "msg", "Olá");
        waitUntil(() -> AppConfig.config.optJSONArray("alertas").optJSONObject(0).optInt("id") == 2);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void newTokenIsSavedAndTheDeviceRegistersWithIt() throws Exception {
        start();
        Robolectric.setupService(Mensagens.class).onNewToken("token-novo");
        // The token is stored under fcm at once, while fcm_env changes only later, so the test
        // waits for it before checking the server's device record.
        assertEquals("token-novo", pref("fcm"));
        waitUntil(() -> "token-novo".equals(pref("fcm_env")));
        assertEquals("token-novo", servers.backend.deviceRecord(pref("aparelho")).optString("fcm"));
    }

    @Test
    public void syncLoopAppliesAMandatoryUpdateLive() throws Exception {
        saveLogin("ana", "1234");
        open(start());
        servers.backend.config.put("atualizacao", new JSONObject().put("codigo", 2).put("nome", "1.1.0")
                .put("url", servers.filesBase + "/apk/app-2.apk").put("obrigatoria", true));
        // Bumps the backend's config revision so the next sync fetches the config that now holds
        // the mandatory update.
        servers.backend.dataChanged(false);
        // Advancing the main looper's clock runs the timed work queued on it, including the sync
        // loop's next round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        waitUntil(() -> {
            // Drains every started activity, because other intents may be queued ahead of the
            // update screen's.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(AtualizacaoActivity.class.getName())) return true;
            }
            return false;
        });
    }

    @Test
    public void syncFetchesTheConfigOnlyWhenItsRevisionChanged() throws Exception {
        start();
        // The first sync records the current revisions.
        SyncManager.INSTANCE.sync(false);
        ViewFactory.saveString("pin", "hash");
        servers.backend.config.put("pin_reset", 1).getJSONObject("tema").put("menu", "topo");
        // The config was edited without bumping its revision, so this sync does not fetch it: the
        // side menu and the saved PIN stay as they were.
        SyncManager.INSTANCE.sync(false);
        assertTrue(ThemeManager.sideMenuEnabled);
        assertEquals("hash", pref("pin"));
        servers.backend.dataChanged(false);
        // After dataChanged(false) the sync fetches the config, which applies the top menu and
        // pin_reset, and that empties the saved PIN.
        SyncManager.INSTANCE.sync(false);
        assertFalse(ThemeManager.sideMenuEnabled);
        assertEquals("", pref("pin"));
    }

    @Test
    public void syncClearsTheCatalogWhenTheContentRevisionChanged() throws Exception {
        start();
        SyncManager.INSTANCE.sync(false);
        File cache = cachedCatalog();
        Set<?>[] got = listen();
        SyncManager.INSTANCE.sync(false);
        // With unchanged revisions the cached catalog survives; only after dataChanged(true) does
        // the next sync delete it and send "conteudo" to listeners.
        assertTrue(cache.exists());
        servers.backend.dataChanged(true);
        SyncManager.INSTANCE.sync(false);
        assertFalse(cache.exists());
        waitUntil(() -> got[0] != null && got[0].contains("conteudo"));
    }

    @Test
    public void syncRegistersAnUnknownDeviceAgain() throws Exception {
        start();
        String id = pref("aparelho");
        // The server does not recognise this token, so the sync registers the device again and
        // receives a new token and a new device id.
        ViewFactory.saveString("token", "desconhecido");
        SyncManager.INSTANCE.sync(false);
        assertNotEquals("desconhecido", pref("token"));
        assertFalse(pref("token").isEmpty());
        assertNotEquals(id, pref("aparelho"));
    }

    @Test
    public void progressAndFavouritesGoToTheServerAndComeBackAtStart() throws Exception {
        saveLogin("ana", "1234");
        start();
        ViewFactory.saveProgress("vod", 21, 0, "O Farol", "", 0, 0, "mp4", 600, 5400);
        ViewFactory.saveProgress("vod", 23, 0, "Corrida Final", "", 0, 0, "mp4", 900, 5400);
        ViewFactory.toggleFavorite("vod", 22, "Casa Cheia", "", "mp4");
        // The uploads run in the background, so the test polls the server until it holds two
        // progress entries and one favourite.
        waitUntil(() -> remote("continuar").length() == 2 && remote("favoritos").length() == 1);
        // As the next wait shows, this call takes film 23 out of the server's continue list.
        ViewFactory.defaultInstance.saveWatchEntry("vod", 23, 0, "", "", 0, 0, "", 0, false);
        waitUntil(() -> remote("continuar").length() == 1);
        // The local lists are lost, but for a newer entry of the same film: the next start merges.
        JSONObject newer = new JSONObject().put("tipo", "vod").put("id", 21).put("posicao", 100)
                .put("em", System.currentTimeMillis() / 1000 + 60);
        // commit writes synchronously, so the following start reads the edited preferences.
        ViewFactory.prefs.edit().putString("progresso", new JSONArray().put(newer).toString()).remove("favoritos").commit();
        start();
        assertEquals(22, ViewFactory.getFavoritesList().get(0).getInt("id"));
        assertEquals(1, ViewFactory.getProgressList().size());
        // The merge keeps the local entry for film 21 because its time is later, so position 100
        // wins over the uploaded 600. Film 23 was removed remotely, which leaves one entry.
        assertEquals(100, ViewFactory.getProgressList().get(0).getInt("posicao"));
    }

    @Test
    public void themeColoursAndFilesFollowTheConfigAndAnInvalidColourKeepsTheOld() throws Exception {
        start();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tema");
        assertEquals(Color.parseColor("#1E88E5"), ThemeManager.colorPrimary);
        // The four theme files from the config were downloaded into the tema directory at start.
        assertEquals(4, dir.list().length);
        assertNotNull(ThemeManager.loginBitmap);
        JSONObject tema = servers.backend.config.getJSONObject("tema");
        // "azul" does not parse as a colour, so the primary colour keeps its old value while the
        // valid accent colour is applied.
        tema.getJSONObject("cores").put("primaria", "azul").put("destaque", "#00FF00");
        // Dropping the login image from the config deletes its local file (4 to 3 files) and
        // clears loginBitmap.
        tema.getJSONObject("arquivos").remove("login_imagem");
        servers.backend.dataChanged(false);
        SyncManager.INSTANCE.sync(false);
        assertEquals(Color.parseColor("#1E88E5"), ThemeManager.colorPrimary);
        assertEquals(Color.GREEN, ThemeManager.colorAccent);
        assertEquals(3, dir.list().length);
        assertNull(ThemeManager.loginBitmap);
    }

    @Test
    public void trimMemoryEmptiesTheImageCacheWhenRunningLow() {
        App app = (App) RuntimeEnvironment.getApplication();
        ImageCache.memoryCache.put("k", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Moderate memory pressure keeps cached bitmaps; only the running-low level empties the
        // cache.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        assertNotNull(ImageCache.memoryCache.get("k"));
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertNull(ImageCache.memoryCache.get("k"));
    }
}
