/*
 * Checks where the splash screen sends the app on start. A first run goes to LoginActivity, a
 * saved login for ana to PerfilActivity, one for bruno to BloqueioActivity, and a mandatory update
 * offer in the backend config to AtualizacaoActivity. With no server answering, a dialog offers
 * retry or exit. Each test builds SplashActivity through Robolectric and reads the intent it
 * started; servers, saved logins and preferences come from AppTest.
 */
package com.dalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.ui.AppConfig;
import app.ui.ViewFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.Servers;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTest {

    /**
     * Runs the splash through setup and returns the class name of the activity it started. It
     * asserts that one was started, so callers can compare names without a null check.
     */
    private static String launchSplash() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextActivity();
        assertNotNull("no screen followed the splash", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void firstRunRegistersAndOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), launchSplash());
        // A first run leaves a non-empty token in preferences and a config whose first dns entry
        // is servers.filesBase.
        assertFalse(ViewFactory.getPrefString("token").isEmpty());
        assertEquals(servers.filesBase, AppConfig.config.getJSONArray("dns").getJSONObject(0).getString("url"));
    }

    @Test
    public void savedLoginOpensProfiles() throws Exception {
        saveLogin("ana", "1234");
        assertEquals(PerfilActivity.class.getName(), launchSplash());
    }

    @Test
    public void blockedAccountOpensBlockScreen() throws Exception {
        saveLogin("bruno", "4321");
        assertEquals(BloqueioActivity.class.getName(), launchSplash());
    }

    @Test
    public void mandatoryUpdateOpensUpdateScreen() throws Exception {
        // The offer has to be in the backend config before the splash is built, since launchSplash
        // looks only at what that single start led to.
        servers.backend.config.put("atualizacao", new JSONObject().put("codigo", 2).put("nome", "1.1.0")
                .put("url", servers.filesBase + "/apk/app-2.apk").put("obrigatoria", true));
        assertEquals(AtualizacaoActivity.class.getName(), launchSplash());
    }

    @Test
    public void noServerShowsDialogWhoseRetryRunsAgainAndExitFinishes() throws Exception {
        // With the servers stopped before the splash is built, its start fails: it opens no
        // activity and shows the status message instead.
        servers.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, nextActivity());
        assertEquals("Sem conexão com o servidor.", splash.status.getText().toString());
        // The servers are restarted before the retry tap, so the second attempt reaches them and
        // opens login. Resetting ShadowDialog afterwards makes the later getLatestDialog return
        // the second splash's dialog rather than this one.
        servers = Servers.start();
        tap(ShadowDialog.getLatestDialog(), "Tentar de novo");
        ShadowDialog.reset();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());

        servers.stop();
        servers = null;
        // Removing the saved config as well leaves the second splash with neither a server nor a
        // stored config.
        ViewFactory.prefs.edit().remove("config").commit();
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, nextActivity());
        tap(ShadowDialog.getLatestDialog(), "Sair");
        assertTrue(second.isFinishing());
    }

    /** Clicks the view in the dialog that shows this text (or its clickable parent). */
    private static void tap(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches views whose text contains the given string, ignoring case; the
        // first match is used, and the walk up its parents reaches the view that takes the click.
        View v = found.get(0);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    @Test
    public void knownDeviceWithoutTokenRegistersAgainUnderANewId() throws Exception {
        assertEquals(LoginActivity.class.getName(), launchSplash());
        String id = ViewFactory.getPrefString("aparelho");
        String token = ViewFactory.getPrefString("token");
        // Only the token is removed, so the stored aparelho id is still there when the next splash
        // runs.
        ViewFactory.prefs.edit().remove("token").commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Without a token, the splash registers again: both the aparelho id and the token change,
        // and the new token is non-empty.
        assertNotEquals(id, ViewFactory.getPrefString("aparelho"));
        assertNotEquals(token, ViewFactory.getPrefString("token"));
        assertFalse(ViewFactory.getPrefString("token").isEmpty());
        assertNotNull(splash);
    }
}
