/*
 * Drives the blocked-account screen under Robolectric against the test servers, reaching it from a
 * saved login at splash or through the login form. Each test waits for one visible text, then
 * checks the screen's other texts, the clipboard, or the intents it starts. The helpers share one
 * lookup: find searches the latest showing dialog before the activity window, tap climbs to a
 * clickable ancestor, and opened pops the URI of the next started intent. Backend changes such as
 * markPaid and cancelInvoice drive the payment poll, and the result is checked as the next started
 * screen or refreshed texts.
 */
package com.dalvolix.app;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.parental.ParentalUtils;
import app.ui.AppConfig;
import app.ui.ViewFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account-blocked screen: reason, invoice, payment poll, sign-out. */
public class BlockTest extends AppTest {

    @Before
    public void noLoginBlock() {
        // blockMessage is static, so it outlives a test; clearing it first keeps a message from an
        // earlier blocked login off this test's screens and out of the empty check in
        // paidServerBlockRechecksLoginBeforeRelease.
        ParentalUtils.blockMessage = "";
    }

    /** A saved login whose config blocks it: the splash routes to the block screen, opened here. */
    private BloqueioActivity blockedAtStart(String user, String pass) throws Exception {
        // The login is stored before the splash is built, so it is already there when the splash
        // sets up and routes the blocked account.
        saveLogin(user, pass);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return open(nextActivity());
    }

    /** Logs in on the login screen as a person would and opens the screen that follows. */
    private <T extends Activity> T login(String user, String pass) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = open(nextActivity());
        login.usuario.setText(user);
        login.senha.setText(pass);
        tap(login, "Entrar");
        return open(nextActivity());
    }

    private static View find(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // A dialog draws in its own window, so while the latest dialog is showing, its decor view
        // is searched instead of the activity's. A dismissed dialog falls back to the activity
        // window.
        View root = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : a.getWindow().getDecorView();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the target, ignoring case, so
        // this list can include longer labels.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // An exact match wins, so "Sair" picks the button labelled exactly that rather than "Sair
        // da conta".
        for (View v : found) if (((TextView) v).getText().toString().equals(text)) return v;
        // With no exact match, the first partial hit is returned, as when "bloqueado" sits inside
        // a longer sentence. No hit gives null, which shows reads as absent.
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean shows(Activity a, String text) {
        return find(a, text) != null;
    }

    private static void tap(Activity a, String text) {
        View v = find(a, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private static String opened() {
        // getNextStartedActivity removes the intent it returns from the shadow's queue. A bare
        // call before a tap therefore discards older intents, and the next call sees only what the
        // tap started.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getDataString();
    }

    @Test
    public void blockedAccountShowsGreetingReasonAndAutomaticInvoice() throws Exception {
        BloqueioActivity a = blockedAtStart("bruno", "4321");
        waitUntil(() -> shows(a, "Aguardando o pagamento"));
        assertTrue(shows(a, "Olá, Bruno"));
        assertTrue(shows(a, "A mensalidade de dezembro está em aberto."));
        assertTrue(shows(a, "Plano mensal"));
        assertTrue(shows(a, "R$ 29,90"));
        assertTrue(shows(a, "Chave PIX: pix@backend.example"));
        // The expected code ends in FATURA followed by 1000 plus the screen's counter, for example
        // FATURA1003 when counter is 3.
        String code = "PIX|pix@backend.example|29.90|FATURA" + (1000 + a.counter);
        assertTrue(shows(a, code));
        // The waiting-for-payment state has no receipt button; that button belongs to the
        // server-reason branch in the next test.
        assertFalse(shows(a, "Enviar comprovante"));
        tap(a, "Copiar código PIX");
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The tap must place exactly the displayed code as the clipboard's first item.
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void expiredLoginShowsServerReasonAndReceiptButton() throws Exception {
        BloqueioActivity a = login("carla", "5555");
        waitUntil(() -> shows(a, "Enviar comprovante"));
        assertTrue(shows(a, "Olá, Carla"));
        assertTrue(shows(a, "Sua assinatura venceu"));
        assertTrue(shows(a, "Depois de pagar, envie o comprovante"));
        assertFalse(shows(a, "Aguardando o pagamento"));
        // Drains any intent started earlier, so the next opened() reflects only the receipt tap.
        opened();
        tap(a, "Enviar comprovante");
        String link = opened();
        // The invoice number arrives form-encoded: the space becomes '+' and '#' becomes %23,
        // giving "fatura+%231003" for counter 3. The link itself is the failure message.
        assertTrue(link, link.startsWith("https://wa.me/") && link.contains("fatura+%23" + (1000 + a.counter)));
    }

    @Test
    public void bannedWithoutPlanOffersPlanLinkAndNoRetry() throws Exception {
        BloqueioActivity a = login("davi", "9999");
        waitUntil(() -> shows(a, "Escolher um plano"));
        assertTrue(shows(a, "bloqueado"));
        assertTrue(shows(a, "Nenhum plano ativo para esta conta."));
        // Unlike the unreachable-server case, this block offers no retry button.
        assertFalse(shows(a, "Tentar de novo"));
        opened();
        tap(a, "Escolher um plano");
        assertEquals("https://backend.example/planos", opened());
    }

    @Test
    public void expiredAtMainScreenCheckOpensBlockScreen() throws Exception {
        saveLogin("carla", "5555");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity next = open(nextActivity());
        // The profile chooser may come between splash and main, so it is skipped when present. The
        // block screen follows only after the main screen has been opened.
        if (next instanceof PerfilActivity) next = open(nextActivity());
        assertTrue(next instanceof MainActivity);
        BloqueioActivity a = open(nextActivity());
        waitUntil(() -> shows(a, "Enviar comprovante"));
        assertTrue(shows(a, "Sua assinatura venceu"));
    }

    @Test
    public void pollKeepsWaitingUntilPaidThenOpensProfiles() throws Exception {
        BloqueioActivity a = blockedAtStart("bruno", "4321");
        waitUntil(() -> shows(a, "Aguardando o pagamento"));
        // Idling the main looper for 4100 ms runs every delayed task due in that span. The wait on
        // loading then lets any request started by that task finish before the screen is checked
        // as unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        waitUntil(() -> !a.loading);
        assertFalse(a.isFinishing());
        assertTrue(shows(a, "Aguardando o pagamento"));

        // Marking the account paid with release true turns the poll's next answer into a move to
        // the profile screen, and the applied config's conta reports ok.
        servers.backend.markPaid("bruno", true);
        Intent next = nextActivity();
        assertEquals(PerfilActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppConfig.config.getJSONObject("conta").getBoolean("ok"));
    }

    @Test
    public void paidServerBlockRechecksLoginBeforeRelease() throws Exception {
        BloqueioActivity a = login("carla", "5555");
        waitUntil(() -> shows(a, "Enviar comprovante"));
        // A login refused with a server reason sets blockMessage; release must clear it, as the
        // last assert checks.
        assertFalse(ParentalUtils.blockMessage.isEmpty());
        servers.backend.markPaid("carla", true);
        assertEquals(PerfilActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("", ParentalUtils.blockMessage);
    }

    @Test
    public void paidNotYetReleasedSaysConfirmedAndStays() throws Exception {
        BloqueioActivity a = blockedAtStart("bruno", "4321");
        waitUntil(() -> shows(a, "Aguardando o pagamento"));
        // Paid but not released: the screen confirms the payment and stays open instead of moving
        // on.
        servers.backend.markPaid("bruno", false);
        waitUntil(() -> shows(a, "Pagamento confirmado! Liberando o seu acesso…"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void cancelledInvoiceAsksForANewOne() throws Exception {
        BloqueioActivity a = blockedAtStart("bruno", "4321");
        waitUntil(() -> shows(a, "Aguardando o pagamento"));
        int first = a.counter;
        servers.backend.cancelInvoice("bruno");
        // The wait needs both a changed counter and the waiting text, so an intermediate state
        // between the two invoices does not satisfy it.
        waitUntil(() -> a.counter != first && shows(a, "Aguardando o pagamento"));
        assertTrue(shows(a, "FATURA" + (1000 + a.counter)));
        assertNotEquals(0, a.counter);
    }

    @Test
    public void noAnswerOffersRetryThatAsksAgain() throws Exception {
        saveLogin("bruno", "4321");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The block intent is taken before the servers stop, so the splash routing has already
        // happened and the screen opens with nothing answering.
        Intent block = nextActivity();
        servers.stop();
        BloqueioActivity a = open(block);
        waitUntil(() -> shows(a, "Tentar de novo"));
        assertTrue(shows(a, "Não consegui falar com o servidor."));

        // After the restart, the login is saved and the device registered again before retry, so
        // the repeated request has an account to answer for.
        servers = Servers.start();
        saveLogin("bruno", "4321");
        AppConfig.registerDevice();
        tap(a, "Tentar de novo");
        waitUntil(() -> shows(a, "Aguardando o pagamento"));
        assertFalse(shows(a, "Tentar de novo"));
    }

    @Test
    public void signOutClearsLoginAndReturnsToLogin() throws Exception {
        BloqueioActivity a = blockedAtStart("bruno", "4321");
        waitUntil(() -> shows(a, "Aguardando o pagamento"));
        opened();
        tap(a, "Falar com o suporte");
        assertTrue(opened().startsWith("https://wa.me/"));

        tap(a, "Sair da conta");
        // The first tap opens a confirmation dialog. find now searches that dialog, so "Sair" hits
        // its button.
        tap(a, "Sair");
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("", ViewFactory.getPrefString("usuario"));
        assertEquals("", ViewFactory.getPrefString("senha"));
        // The config fetched from the server is polled until it drops conta, since that change
        // need not have landed when the login screen starts.
        waitUntil(() -> !AppConfig.fetchConfig(5000).has("conta"));
    }
}
