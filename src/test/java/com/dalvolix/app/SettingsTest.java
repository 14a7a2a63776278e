/*
 * Exercises the settings section of MainActivity end to end. The test logs in through the splash
 * and login screens, opens the "ajustes" screen, and then drives it by tapping visible texts and
 * typing into dialog fields found by their hint. Assertions check the shown texts and toasts, the
 * stored preferences, the cached files, and the backend's device and link records. The @Before
 * method resets the static parental state and Robolectric's dialog record, and the @After method
 * replaces the shared config with an empty object.
 */
package com.dalvolix.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.parental.ParentalUtils;
import app.ui.AppConfig;
import app.ui.CatalogRepository;
import app.ui.ViewFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Ajustes section: account, profile, live format, parental PIN, content refresh, app. */
public class SettingsTest extends AppTest {

    /**
     * Set by openSettings; find searches its window whenever no dialog is showing.
     */
    private MainActivity main;

    @Before
    public void fresh() {
        // ParentalUtils keeps static state, which would otherwise carry a block message or an
        // unlocked PIN into the next test.
        ParentalUtils.blockMessage = "";
        ParentalUtils.unlocked = false;
        // With no latest dialog, find starts on the main screen.
        ShadowDialog.reset();
    }

    @After
    public void dropListeners() {
        // AppConfig.config is static, so replacing it keeps one test's config, such as the live
        // format or adult mode, out of the next test.
        AppConfig.config = new JSONObject();
    }

    /** ana logs in: splash, login, profiles (none, so straight on), main screen, then Ajustes. */
    private void openSettings() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = open(nextActivity());
        login.usuario.setText("ana");
        login.senha.setText("1234");
        login.submit();
        // Each started() takes the next launched intent in order: first the profiles screen, then
        // the main screen it passes on to.
        open(started());
        main = open(started());
        main.showScreen("ajustes");
        // The server status line is filled in asynchronously, so waiting for it means the account
        // card is complete.
        waitUntil(() -> find("No servidor:") != null);
    }

    /** The view showing this text in the open dialog, else in the main screen; null if none. */
    private View find(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that is still showing takes precedence; once the latest dialog is dismissed,
        // the search falls back to the main window.
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : main.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches substrings without regard to case, so an exact match is
        // preferred. Otherwise the first partial match is returned, which lets callers pass a
        // prefix such as "No servidor:".
        for (View v : found) if (((android.widget.TextView) v).getText().toString().equals(text)) return v;
        return found.isEmpty() ? null : found.get(0);
    }

    private String text(String prefix) {
        return ((android.widget.TextView) find(prefix)).getText().toString();
    }

    private void tap(String text) throws InterruptedException {
        View v = find(text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle(100);
    }

    private void type(String hint, String value) {
        EditText field = findField(ShadowDialog.getLatestDialog().getWindow().getDecorView(), hint);
        assertNotNull("no field " + hint, field);
        field.setText(value);
    }

    private static EditText findField(View v, String hint) {
        // Matches the hint exactly, and the depth-first walk returns the first such field in the
        // latest dialog.
        if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findField(((android.view.ViewGroup) v).getChildAt(i), hint);
                if (e != null) return e;
            }
        }
        return null;
    }

    private static Intent started() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that was taken, and polling covers
        // activities started from background work.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private String linked(String id) {
        try {
            // Checked exceptions are rethrown as AssertionError so these helpers can be used
            // inside waitUntil lambdas.
            return servers.backend.linkedUser(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject device() {
        try {
            return servers.backend.deviceRecord(ViewFactory.getPrefString("aparelho"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void accountShowsServerStatusRenewsAndSignsOut() throws Exception {
        openSettings();
        assertNotNull(find("Usuário: ana"));
        assertNotNull(find("Vencimento: 10/12/2027"));
        assertEquals("No servidor: Active · vence em 13/12/2027 · telas em uso 0/2", text("No servidor:"));
        tap("Renovar");
        assertEquals("https://backend.example/renovar", started().getDataString());

        // Favourites, progress and a catalog file are seeded so the test can check that signing
        // out removes them.
        ViewFactory.prefs.edit().putString("favoritos", "[{\"tipo\":\"vod\",\"id\":1}]").putString("progresso", "[{}]").commit();
        File cat = new File(main.getFilesDir(), "cat_x_live.bin");
        assertTrue(cat.createNewFile());
        assertEquals("ana", servers.backend.linkedUser(ViewFactory.getPrefString("aparelho")));
        tap("Sair da conta");
        // Sair confirms the sign-out in the dialog that Sair da conta opened.
        tap("Sair");
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(main.isFinishing());
        for (String key : new String[] {"usuario", "senha", "dns", "favoritos", "progresso"}) {
            assertEquals(key, "", ViewFactory.getPrefString(key));
        }
        assertFalse(cat.exists());
        String id = ViewFactory.getPrefString("aparelho");
        // The server unlinks the device in the background, so the test polls the link record until
        // it is empty.
        waitUntil(() -> linked(id).isEmpty());
    }

    @Test
    public void switchProfileOpensProfilesScreen() throws Exception {
        openSettings();
        tap("Trocar perfil");
        Intent next = started();
        assertEquals(PerfilActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("forcar", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void liveFormatIsSavedAndUsedForLiveUrls() throws Exception {
        // Automatic mode uses the panel's format, so URLs end in .m3u8 until the user picks
        // another format.
        servers.backend.config.getJSONObject("opcoes").put("live_formato", "m3u8");
        openSettings();
        assertTrue(text("TV ao vivo:").startsWith("TV ao vivo: Automático (do painel)."));
        assertTrue(CatalogRepository.liveStreamUrl(7, AppConfig.getLiveFormat()).endsWith("/7.m3u8"));
        tap("MPEG-TS");
        // Choosing MPEG-TS stores "ts" under live_fmt, and that overrides the panel's format for
        // live URLs.
        assertEquals("ts", ViewFactory.getPrefString("live_fmt"));
        assertTrue(text("TV ao vivo:").startsWith("TV ao vivo: MPEG-TS."));
        assertTrue(CatalogRepository.liveStreamUrl(7, AppConfig.getLiveFormat()).endsWith("/7.ts"));
        tap("HLS");
        assertEquals("m3u8", AppConfig.getLiveFormat());
    }

    @Test
    public void pinIsCreatedChangedAndCleared() throws Exception {
        openSettings();
        tap("Criar senha");
        type("Nova senha (4 a 8 números)", "1234");
        type("Repita a senha", "1234");
        tap("Salvar");
        assertEquals("Senha dos pais salva.", ShadowToast.getTextOfLatestToast());
        assertTrue(ViewFactory.defaultInstance.hasPin());
        // The device record's tem_pin flag is updated in the background, so the test polls for it.
        waitUntil(() -> device().optBoolean("tem_pin"));

        tap("Trocar a senha");
        type("Senha", "9999");
        tap("Confirmar");
        // A wrong PIN ends the attempt with this toast, so the change starts again with the right
        // PIN.
        assertEquals("Senha incorreta. Esqueceu? Fale com o suporte para apagar a senha.", ShadowToast.getTextOfLatestToast());
        tap("Trocar a senha");
        type("Senha", "1234");
        tap("Confirmar");
        type("Nova senha (4 a 8 números)", "5678");
        type("Repita a senha", "5678");
        tap("Salvar");
        // The stored value is the hash of the new PIN, not its digits.
        assertEquals(ViewFactory.defaultInstance.hashPin("5678"), ViewFactory.getPrefString("pin"));

        tap("Apagar a senha");
        type("Senha", "5678");
        tap("Confirmar");
        assertFalse(ViewFactory.defaultInstance.hasPin());
        assertNotNull(find("Criar senha"));
        // Clearing the PIN puts the create control back and, in the background, resets the
        // device's flag.
        waitUntil(() -> !device().optBoolean("tem_pin"));
    }

    @Test
    public void pinControlsFollowTheAdultMode() throws Exception {
        servers.backend.config.getJSONObject("opcoes").put("adultos", "ocultar");
        openSettings();
        assertNotNull(find("O conteúdo adulto está desligado neste app."));
        // When adult content is hidden, the screen shows a notice instead of any PIN control.
        assertNull(find("Criar senha"));
        // Editing the in-memory config and refreshing the current screen re-renders it without a
        // sync.
        AppConfig.config.getJSONObject("opcoes").put("adultos", "livre");
        main.currentScreen.refresh();
        assertNotNull(find("O conteúdo adulto está liberado sem senha neste app."));
        assertNull(find("Criar senha"));
    }

    @Test
    public void refreshNowClearsCachesAndReloads() throws Exception {
        openSettings();
        File cat = new File(main.getFilesDir(), "cat_x_vod.bin");
        assertTrue(cat.createNewFile());
        app.ui.ImageCache.memoryCache.put("x", android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        tap("Atualizar agora");
        assertEquals("Atualizando a lista…", ShadowToast.getTextOfLatestToast());
        // A single tap deletes cached catalog files and empties the in-memory image cache.
        assertFalse(cat.exists());
        assertNull(app.ui.ImageCache.memoryCache.get("x"));
    }

    @Test
    public void appCardChecksForUpdatesAndOpensSupport() throws Exception {
        openSettings();
        assertNotNull(find("DalvoLix · versão 1.0.0 (1)"));
        // The device line starts with the first 8 characters of the device id in upper case,
        // before the " ·" separator.
        assertEquals("Aparelho: " + ViewFactory.getPrefString("aparelho").substring(0, 8).toUpperCase(), text("Aparelho:").split(" ·")[0]);
        tap("Procurar atualização");
        // With no update in the config, the check reports that the app is current.
        waitUntil(() -> "Você já está com a versão mais nova.".equals(ShadowToast.getTextOfLatestToast()));

        servers.backend.config.put("atualizacao", new JSONObject().put("codigo", 2).put("nome", "1.1.0")
                .put("url", servers.filesBase + "/apk/app-2.apk").put("obrigatoria", true));
        tap("Procurar atualização");
        Intent next = started();
        // Intents are skipped until the update screen appears; intents without a component are
        // compared as an empty name.
        while (!AtualizacaoActivity.class.getName().equals(next.getComponent() == null ? "" : next.getComponent().getClassName())) {
            next = started();
        }
        tap("Falar com o suporte");
        // The check and each open screen's sync listener start the update screen; the check's may come only now.
        Intent support = started();
        while (support.getData() == null) support = started();
        assertTrue(support.getDataString(), support.getDataString().startsWith("https://wa.me/5511999990000"));
    }
}
