/*
 * Drives the profile-selection activity under Robolectric against the test backend, comparing what
 * the screen shows with the profile list that AppConfig actions read from the server. The helpers
 * sign in through the splash, open the picker in forced mode and wait for its heading, find a
 * dialog's text field by walking the view tree, and read or create profiles directly on the
 * server. Each test starts from a signed-in device whose account holds one profile. It then adds
 * profiles on the server or through the manager UI and asserts both the screen and the server
 * list.
 */
package com.dalvolix.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.ui.AppConfig;
import app.ui.ViewFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The profiles screen: the skip, picking, create/edit/delete through the manager, the limit. */
public class ProfileTest extends AppTest {

    /** ana signed in as the splash leaves her: device linked to her account, which has one profile "Ana". */
    private void signedIn() throws Exception {
        // Credentials are stored before the splash runs, so the splash takes the signed-in path
        // and routes to the profiles screen instead of the login screen.
        saveLogin("ana", "1234");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(PerfilActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /** The screen as "Trocar perfil" opens it (forcar), once the list is shown. */
    private static PerfilActivity picker() throws Exception {
        // With the forcar extra the list is shown even when the account has a single profile,
        // which the unforced open in the first test skips.
        PerfilActivity p = open(new Intent(RuntimeEnvironment.getApplication(), PerfilActivity.class).putExtra("forcar", true));
        // Waiting for the heading means the list has loaded before callers tap a profile.
        waitUntil(() -> shows(p, "Quem está assistindo?"));
        return p;
    }

    private static boolean shows(PerfilActivity p, String text) {
        return find(p.getWindow().getDecorView(), text) != null;
    }

    private static View dialog() {
        // Callers use this right after a tap, so the latest dialog is the editor or confirmation
        // that the tap opened.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Depth-first search in child order that returns the first EditText, or null if there is none;
     * the profile editor is expected to have a single name field.
     */
    private static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText f = field(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    private static List<JSONObject> onServer() {
        // Keeps the server's order, which the tests rely on: index 0 is the original profile and
        // the last entry is the newest.
        JSONArray a = AppConfig.fetchAction("perfis").optJSONArray("perfis");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.optJSONObject(i));
        return list;
    }

    private static List<String> namesOnServer() {
        List<String> names = new ArrayList<>();
        for (JSONObject p : onServer()) names.add(p.optString("nome"));
        return names;
    }

    /**
     * Bypasses the UI and sends id 0 with a fixed colour, then returns the id of the last listed
     * profile, so it relies on the server appending new profiles at the end.
     */
    private static int create(String name) throws Exception {
        AppConfig.postAction("perfil_criar", new JSONObject().put("id", 0).put("nome", name).put("cor", "#9B51E0"));
        List<JSONObject> all = onServer();
        return all.get(all.size() - 1).getInt("id");
    }

    @Test
    public void oneProfileSkipsThePickerAndTwoShowIt() throws Exception {
        signedIn();
        int ana = onServer().get(0).getInt("id");
        // Without forcar and with one profile, the screen picks it on its own, goes straight to
        // the main screen and stores its id under "perfil".
        open(new Intent(RuntimeEnvironment.getApplication(), PerfilActivity.class));
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(String.valueOf(ana), ViewFactory.getPrefString("perfil"));

        create("Kids");
        PerfilActivity p = open(new Intent(RuntimeEnvironment.getApplication(), PerfilActivity.class));
        waitUntil(() -> shows(p, "Quem está assistindo?"));
        assertNotNull(find(p.getWindow().getDecorView(), "Kids"));
    }

    @Test
    public void profilesAreCreatedEditedAndDeletedThroughTheManager() throws Exception {
        signedIn();
        PerfilActivity p = picker();
        tap(p.getWindow().getDecorView(), "Gerenciar perfis");
        waitUntil(() -> shows(p, "Concluído"));
        // The only profile can be edited but not deleted.
        tap(p.getWindow().getDecorView(), "Ana");
        assertNull(find(dialog(), "Excluir"));
        tap(dialog(), "Cancelar");

        tap(p.getWindow().getDecorView(), "Adicionar");
        // The spaces are there on purpose: the server must end up with "Kids", so the name is
        // trimmed before it is saved.
        field(dialog()).setText(" Kids ");
        tap(dialog(), "Salvar");
        waitUntil(() -> shows(p, "Kids"));
        assertEquals(Arrays.asList("Ana", "Kids"), namesOnServer());
        // A new profile's colour is the palette's entry for the count of profiles (1 → the second).
        assertEquals("#1DB954", onServer().get(1).optString("cor"));

        tap(p.getWindow().getDecorView(), "Kids");
        // The server list still has two entries afterwards, so saving from an existing profile's
        // editor renames it instead of adding a profile.
        field(dialog()).setText("Crianças");
        tap(dialog(), "Salvar");
        waitUntil(() -> shows(p, "Crianças"));
        assertEquals(Arrays.asList("Ana", "Crianças"), namesOnServer());

        tap(p.getWindow().getDecorView(), "Crianças");
        tap(dialog(), "Excluir");
        waitUntil(() -> !shows(p, "Crianças"));
        assertEquals(Arrays.asList("Ana"), namesOnServer());
    }

    @Test
    public void pickingAnotherProfileClearsTheLocalListsAndOpensMain() throws Exception {
        signedIn();
        int ana = onServer().get(0).getInt("id");
        int kids = create("Kids");
        // Ana is made the current profile, so tapping her below re-picks the same profile.
        ViewFactory.saveString("perfil", String.valueOf(ana));
        ViewFactory.saveJsonArray("favoritos", new JSONArray().put(new JSONObject().put("tipo", "vod").put("id", 1001)));
        ViewFactory.saveJsonArray("progresso", new JSONArray().put(new JSONObject().put("tipo", "vod").put("id", 1002)));

        tap(picker().getWindow().getDecorView(), "Ana");
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Re-picking the current profile leaves the local progress list as it was, with one entry.
        assertEquals(1, ViewFactory.getProgressList().size());

        tap(picker().getWindow().getDecorView(), "Kids");
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(String.valueOf(kids), ViewFactory.getPrefString("perfil"));
        // Switching to a different profile stores the new id and empties the local favourites and
        // progress lists.
        assertEquals(0, ViewFactory.getFavoritesList().size());
        assertEquals(0, ViewFactory.getProgressList().size());
    }

    @Test
    public void atMostFiveAreOfferedAndARefusalsMessageIsShown() throws Exception {
        signedIn();
        // Four creations plus the original profile give five, the most the screen offers.
        create("P2");
        create("P3");
        create("P4");
        int last = create("P5");
        PerfilActivity p = picker();
        assertNull(find(p.getWindow().getDecorView(), "Adicionar"));

        tap(p.getWindow().getDecorView(), "Gerenciar perfis");
        waitUntil(() -> shows(p, "Concluído"));
        tap(p.getWindow().getDecorView(), "P5");
        // Deleted elsewhere while the editor is open.
        AppConfig.postAction("perfil_excluir", new JSONObject().put("id", last));
        // The server refuses to save a profile that no longer exists. The screen shows the toast
        // and reloads, and with four profiles left the add tile returns.
        tap(dialog(), "Salvar");
        waitUntil(() -> "Perfil não encontrado.".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> shows(p, "Adicionar"));
    }
}
