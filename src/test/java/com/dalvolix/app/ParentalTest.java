/*
 * Robolectric tests of the adult-content gate under the three modes set in the backend option
 * "adultos". openFilms logs in through the login form, shows the vod screen and keeps its loaded
 * catalog. openFilm then opens a film as a card would. Each test checks the dialog, toast and
 * started intent that follow. Dialog helpers act only on a showing dialog and fail if none is
 * open.
 */
package com.dalvolix.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.parental.ParentalUtils;
import app.ui.CategoryData;
import app.ui.CategoryPanel;
import app.ui.CategoryEntry;
import app.ui.MediaItem;
import app.ui.ViewFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The adult-content gate: categories matching opcoes.padrao_adulto under the modes senha, ocultar, livre. */
public class ParentalTest extends AppTest {

    /**
     * The main activity opened by openFilms.
     */
    private MainActivity main;
    /**
     * The vod catalog the panel loaded, used to find films by name and to test adult flags.
     */
    private CategoryData vod;

    @Before
    public void fresh() {
        // ParentalUtils state is static, so a message or unlock from an earlier test would change
        // the gate's behaviour.
        ParentalUtils.blockMessage = "";
        ParentalUtils.unlocked = false;
        ShadowDialog.reset();
    }


    /** ana logged in with the adult mode given, on the Filmes section once its catalog is loaded. */
    private void openFilms(String mode) throws Exception {
        // Set before the splash so the config loaded at start-up carries the mode.
        servers.backend.config.getJSONObject("opcoes").put("adultos", mode);
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = open(nextActivity());
        login.usuario.setText("ana");
        login.senha.setText("1234");
        login.submit();
        open(nextActivity());
        main = open(nextActivity());
        // Switches straight to the films screen rather than through the menu.
        main.showScreen("vod");
        CategoryPanel panel = (CategoryPanel) main.currentScreen;
        waitUntil(() -> panel.catalog != null);
        vod = panel.catalog;
    }

    private MediaItem item(String name) {
        for (MediaItem i : vod.items) if (i.name.equals(name)) return i;
        // Fails the test with the missing film's name.
        throw new AssertionError(name);
    }

    /** Opens the film as a tap on its card does. */
    private void openFilm(String name) throws InterruptedException {
        main.openItem(item(name), vod, null);
        settle(100);
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog is open or the latest one was dismissed; tap and type
        // dereference it, so they need an open dialog.
        return d != null && d.isShowing() ? d : null;
    }

    private void tap(String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        // Text search is a case-insensitive substring match; the first view found is used.
        dialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle(100);
    }

    private void type(String hint, String value) {
        field(dialog().getWindow().getDecorView(), hint).setText(value);
    }

    private static EditText field(View v, String hint) {
        // The hint goes through String.valueOf, so a view without a hint yields "null" and only
        // matches that hint; the first match in depth-first order is returned.
        if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i), hint);
            if (e != null) return e;
        }
        return null;
    }

    private static Intent started() {
        // Returns null at once when nothing started; unlike the main screen tests it does not
        // wait.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the adult film, which asks to create the PIN (the dialog closes on Salvar), and saves these. */
    private void createPin(String pin, String again) throws InterruptedException {
        openFilm("Noite Quente");
        // The gate shows the PIN dialog instead of starting the detail.
        assertNull(started());
        type("Nova senha (4 a 8 números)", pin);
        type("Repita a senha", again);
        tap("Salvar");
    }

    @Test
    public void senhaCreatesPinOnFirstAdultOpenThenOpensForTheSession() throws Exception {
        openFilms("senha");
        assertTrue(vod.isAdult(item("Noite Quente")));
        assertFalse(vod.isAdult(item("O Farol")));
        openFilm("O Farol");
        assertEquals(DetalheActivity.class.getName(), started().getComponent().getClassName());

        // "12a4" has a letter and "123" has 3 digits, so both get the 4-to-8-digits toast; "1234"
        // against "1235" differs, gets the mismatch toast and leaves no PIN stored.
        createPin("12a4", "12a4");
        assertEquals("Use de 4 a 8 números.", ShadowToast.getTextOfLatestToast());
        createPin("123", "123");
        assertEquals("Use de 4 a 8 números.", ShadowToast.getTextOfLatestToast());
        createPin("1234", "1235");
        assertEquals("As senhas não são iguais.", ShadowToast.getTextOfLatestToast());
        assertFalse(ViewFactory.defaultInstance.hasPin());
        // " 1234" and "1234 " are accepted and stored as the hash of "1234", so surrounding spaces
        // are trimmed before checking and hashing.
        createPin(" 1234", "1234 ");
        Intent next = started();
        assertEquals(DetalheActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(item("Noite Quente").id, next.getIntExtra("id", -1));
        assertEquals(ViewFactory.defaultInstance.hashPin("1234"), ViewFactory.getPrefString("pin"));

        // Forgets earlier dialogs so dialog() sees only one opened by the next step.
        ShadowDialog.reset();
        openFilm("Noite Quente");
        // Once the PIN is created the session is unlocked, and the adult film opens without a
        // dialog.
        assertNull(dialog());
        assertEquals(DetalheActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void senhaAsksTheSavedPinAndAWrongOneSaysSo() throws Exception {
        openFilms("senha");
        // Stores the hashed PIN directly, so the gate asks for it instead of creating one.
        ViewFactory.saveString("pin", ViewFactory.defaultInstance.hashPin("4321"));
        openFilm("Noite Quente");
        type("Senha", "1111");
        tap("Confirmar");
        assertEquals("Senha incorreta. Esqueceu? Fale com o suporte para apagar a senha.", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // A wrong PIN shows the toast, starts nothing and leaves the session locked.
        assertFalse(ParentalUtils.unlocked);

        openFilm("Noite Quente");
        type("Senha", "4321");
        tap("Confirmar");
        assertEquals(DetalheActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(ParentalUtils.unlocked);
    }

    @Test
    public void ocultarHidesAdultCategoriesAndRefusesTheirItems() throws Exception {
        openFilms("ocultar");
        // In ocultar mode no category built for the screen is flagged adult.
        for (CategoryEntry c : ParentalUtils.buildCategories(vod, "vod")) assertFalse(c.name, c.adult);
        assertFalse(ParentalUtils.filterChannels(vod, "vod", new CategoryEntry(0, "*", "Todos", false)).contains(item("Noite Quente")));
        openFilm("Noite Quente");
        assertEquals("Conteúdo indisponível.", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        assertNull(dialog());
    }

    @Test
    public void livreListsAndOpensAdultItemsWithoutPin() throws Exception {
        openFilms("livre");
        // In livre mode the aggregate includes the adult film.
        assertTrue(ParentalUtils.filterChannels(vod, "vod", new CategoryEntry(0, "*", "Todos", false)).contains(item("Noite Quente")));
        openFilm("Noite Quente");
        assertNull(dialog());
        assertEquals(DetalheActivity.class.getName(), started().getComponent().getClassName());
    }
}
