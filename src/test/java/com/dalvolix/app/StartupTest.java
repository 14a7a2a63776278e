package com.dalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import app.ui.AppConfig;
import app.ui.ViewFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

public class StartupTest extends AppTest {

    private static String launchSplash() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextActivity();
        assertNotNull("no screen followed the splash", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void firstRunRegistersAndOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), launchSplash());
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
        servers.backend.config.put("atualizacao", new JSONObject().put("codigo", 2).put("nome", "1.1.0")
                .put("url", servers.filesBase + "/apk/app-2.apk").put("obrigatoria", true));
        assertEquals(AtualizacaoActivity.class.getName(), launchSplash());
    }

    @Test
    public void noServerShowsRetryDialog() throws Exception {
        servers.stop();
        servers = null;
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(null, nextActivity());
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
    }

    @Test
    public void knownDeviceWithoutTokenRegistersAgainUnderANewId() throws Exception {
        assertEquals(LoginActivity.class.getName(), launchSplash());
        String id = ViewFactory.getPrefString("aparelho");
        String token = ViewFactory.getPrefString("token");
        ViewFactory.prefs.edit().remove("token").commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertNotEquals(id, ViewFactory.getPrefString("aparelho"));
        assertNotEquals(token, ViewFactory.getPrefString("token"));
        assertFalse(ViewFactory.getPrefString("token").isEmpty());
        assertNotNull(splash);
    }
}
