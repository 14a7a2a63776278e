/*
 * Covers the login screen from a first-run splash: field validation, credential checks, fallback
 * across the dns list in AppConfig.config, moves to the profile or block screen, and the
 * forgot-details dialogs. submit types both fields, taps Entrar and waits for submitting to clear.
 * shown reads the message view only while it is visible. Tests inspect saved preferences,
 * AppConfig.config and the backend's outbox to see what each attempt kept or sent, and useServers
 * rewrites the dns array so a login tries the listed URLs in order.
 */
package com.dalvolix.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.parental.ParentalUtils;
import app.ui.AppConfig;
import app.ui.ViewFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, its error branches, the screen's notice, support link and aviso, and "Esqueci meus dados". */
public class LoginTest extends AppTest {

    /** The login screen as the splash opens it on a first run (device registered, config applied). */
    private static LoginActivity loginScreen() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return open(nextActivity());
    }

    /** Types both fields, taps "Entrar" and lets the attempt finish. */
    private static void submit(LoginActivity a, String user, String pass) throws Exception {
        a.usuario.setText(user);
        a.senha.setText(pass);
        tap(a.getWindow().getDecorView(), "Entrar");
        waitUntil(() -> !a.submitting);
    }

    private static EditText firstField(View v) {
        if (v instanceof EditText) return (EditText) v;
        // Depth-first search: the loop condition stops at views that are not groups, and the first
        // EditText in child order is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText f = firstField(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    private static View dialogRoot() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String shown(LoginActivity a) {
        // A hidden message counts as no message, so stale text left in the view is ignored.
        return a.msg.getVisibility() == View.VISIBLE ? a.msg.getText().toString() : "";
    }

    private static void useServers(String... urls) throws Exception {
        JSONArray dns = new JSONArray();
        // Each dns entry is an object holding its url, in the order given.
        for (String u : urls) dns.put(new JSONObject().put("url", u));
        AppConfig.config.put("dns", dns);
    }

    @Test
    public void loginIsTrimmedSavedRegisteredAndOpensProfiles() throws Exception {
        LoginActivity a = loginScreen();
        // Spaces around both fields are trimmed before checking and saving.
        submit(a, "  ana ", " 1234 ");
        Intent next = nextActivity();
        assertEquals(PerfilActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ana", ViewFactory.getPrefString("usuario"));
        assertEquals("1234", ViewFactory.getPrefString("senha"));
        // The URL of the server that answered is saved as dns.
        assertEquals(servers.filesBase, ViewFactory.getPrefString("dns"));
        assertEquals("0", ViewFactory.getPrefString("perfil"));
        // Registered again with the password: the backend now links the account and sends its conta.
        assertNotNull(AppConfig.config.optJSONObject("conta"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void anEmptyFieldAsksForBothAndSendsNothing() throws Exception {
        LoginActivity a = loginScreen();
        a.usuario.setText("ana");
        // A password of only spaces counts as empty once trimmed.
        a.senha.setText("   ");
        tap(a.getWindow().getDecorView(), "Entrar");
        // Validation runs before any request, so submitting never turns true.
        assertFalse(a.submitting);
        assertEquals("Preencha o usuário e a senha.", shown(a));
        assertTrue(a.entrar.isEnabled());
        // After a 300 ms settle, no delayed attempt has saved the login or started a screen.
        settle(300);
        assertEquals("", ViewFactory.getPrefString("usuario"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheLoginIsNotKept() throws Exception {
        LoginActivity a = loginScreen();
        submit(a, "ana", "0000");
        assertEquals("Usuário ou senha incorretos.", shown(a));
        assertTrue(a.entrar.isEnabled());
        assertEquals("", ViewFactory.getPrefString("usuario"));
        assertEquals("", ViewFactory.getPrefString("senha"));
        // A refused login leaves no conta in the config.
        assertNull(AppConfig.config.optJSONObject("conta"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void anExpiredSubscriptionOpensTheBlockScreenWithItsMessage() throws Exception {
        LoginActivity a = loginScreen();
        submit(a, "carla", "5555");
        assertEquals(BloqueioActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The server's reason becomes blockMessage, while the login and the default profile are
        // still saved.
        assertEquals("Sua assinatura venceu. Renove para voltar a assistir.", ParentalUtils.blockMessage);
        assertEquals("carla", ViewFactory.getPrefString("usuario"));
        assertEquals("0", ViewFactory.getPrefString("perfil"));
    }

    @Test
    public void everyServerIsTriedAndNoneReachableSaysSo() throws Exception {
        // Nothing listens on port 1 of the loopback address here, so a connection there fails.
        String dead = "http://127.0.0.1:1";
        LoginActivity a = loginScreen();
        useServers(dead);
        submit(a, "ana", "1234");
        assertEquals("Não consegui conectar. Confira a internet e tente de novo.", shown(a));
        assertEquals("", ViewFactory.getPrefString("usuario"));

        // With the dead entry first, the login still succeeds through the second entry, and that
        // second URL is what gets saved.
        useServers(dead, servers.filesBase);
        submit(a, "ana", "1234");
        assertEquals(PerfilActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(servers.filesBase, ViewFactory.getPrefString("dns"));
    }

    @Test
    public void aSavedLoginWhoseServerStopsMovesToOneThatAnswers() throws Exception {
        saveLogin("ana", "1234");
        Robolectric.buildActivity(SplashActivity.class).setup();
        nextActivity();
        // After start-up the saved dns is pointed at the failing address, and the main screen must
        // move it to a server that answers.
        ViewFactory.saveString("dns", "http://127.0.0.1:1");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> servers.filesBase.equals(ViewFactory.getPrefString("dns")));
    }

    @Test
    public void withNoServerKnownTheConfigIsFetchedFirst() throws Exception {
        LoginActivity a = loginScreen();
        // With no dns list, the login has to fetch the config first to learn where to send the
        // credentials.
        AppConfig.config.remove("dns");
        submit(a, "ana", "1234");
        assertEquals(PerfilActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(servers.filesBase, ViewFactory.getPrefString("dns"));
    }

    @Test
    public void noticeAndSupportLinkComeFromTheConfig() throws Exception {
        LoginActivity a = loginScreen();
        View root = a.getWindow().getDecorView();
        assertNotNull(find(root, "Entre com o usuário e a senha que você recebeu."));
        tap(root, "Falar com o suporte");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://wa.me/5511999990000?text=Ol%C3%A1%21+Preciso+de+ajuda+com+o+app.", open.getDataString());
    }

    @Test
    public void aChangedPasswordLogsOutAndTheLoginScreenSaysWhy() throws Exception {
        // A login saved before the password changed on the server; no account is linked (no conta).
        AppConfig.config = new JSONObject();
        // Both statics are cleared so that no conta or block message left by setup steers where
        // the main screen sends the user.
        ParentalUtils.blockMessage = "";
        saveLogin("ana", "0000");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] next = new Intent[1];
        // Other screens may start first, so intents are popped until one targets LoginActivity.
        // The array holds it because the lambda cannot assign a local.
        waitUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName())) next[0] = i;
            return next[0] != null;
        });
        LoginActivity a = open(next[0]);
        assertEquals("Seu usuário ou senha mudou. Entre de novo.", shown(a));
        assertEquals("", ViewFactory.getPrefString("usuario"));
    }

    @Test
    public void forgotPasswordListsTheDestinationsAndSendsOnConfirm() throws Exception {
        LoginActivity a = loginScreen();
        tap(a.getWindow().getDecorView(), "Esqueci meus dados");
        Dialog ask = ShadowDialog.getLatestDialog();
        // The entry is padded with spaces, which are trimmed before the lookup.
        firstField(dialogRoot()).setText(" ana@mail.com ");
        tap(dialogRoot(), "Buscar");
        // The result replaces the ask dialog, so the wait is for a newer latest dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != ask);
        assertNotNull(find(dialogRoot(), "Vamos enviar para: a***@mail.com e (11) *****-1234"));
        // The lookup sends nothing; only confirming fills the outbox, here with two messages.
        assertTrue(servers.backend.outbox.isEmpty());
        tap(dialogRoot(), "Confirmar");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Enviado para a***@mail.com e (11) *****-1234.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, servers.backend.outbox.size());
        assertEquals("ana", servers.backend.outbox.get(0).getString("usuario"));
    }

    @Test
    public void forgotPasswordRefusalsAreShown() throws Exception {
        LoginActivity a = loginScreen();
        tap(a.getWindow().getDecorView(), "Esqueci meus dados");
        // " ab " is refused at once, before any request, so the toast can be read without waiting.
        firstField(dialogRoot()).setText(" ab ");
        tap(dialogRoot(), "Buscar");
        assertEquals("Informe seu usuário, e-mail ou WhatsApp.", ShadowToast.getTextOfLatestToast());

        tap(a.getWindow().getDecorView(), "Esqueci meus dados");
        firstField(dialogRoot()).setText("ninguem");
        tap(dialogRoot(), "Buscar");
        // An unknown login is refused after the lookup, and the outbox stays empty.
        waitUntil(() -> "Não encontramos esse login.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(servers.backend.outbox.isEmpty());
    }
}
