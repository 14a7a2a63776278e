/*
 * Drives the app's update flow from offer to install. An offer written into the backend config
 * reaches the app through the splash, the main screen or the settings screen. The APK is then
 * downloaded from servers.filesBase and checked, and it is handed either to a PackageInstaller
 * session or to the settings page for unknown sources. A failed install falls back to a view
 * intent for the file. The helpers build the offer and reach the screens; tapUntil waits for both
 * the status text and AppUtils.downloading, so checks on the file run only once the download work
 * has ended.
 */
package com.dalvolix.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import app.util.AppUtils;

import app.ui.ActionTask;
import app.ui.HttpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {

    /**
     * Status text expected after a download that fails, and also after one that fails the check;
     * two tests share it.
     */
    private static final String DOWNLOAD_FAILED = "Não consegui baixar. Confira a internet e tente de novo.";

    /**
     * Puts an atualizacao object into the backend config. Its url names a file under /apk/ on
     * filesBase, so a name that is not served there, such as later.apk, makes the download fail.
     */
    private void offer(int codigo, String apk, boolean mandatory) throws Exception {
        servers.backend.config.put("atualizacao", new JSONObject().put("codigo", codigo).put("nome", "1.1.0")
                .put("notas", "Correções.").put("url", servers.filesBase + "/apk/" + apk).put("obrigatoria", mandatory));
    }

    /**
     * Sets whether the package manager lets this app request installs. With false, the update
     * screen opens the unknown-sources settings page; with true, it creates an install session.
     */
    private static void allowInstalls(boolean allowed) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(allowed);
    }

    /** The update screen as the splash opens it for a mandatory update. */
    private AtualizacaoActivity updateScreen(int codigo, String apk) throws Exception {
        // A mandatory offer makes the splash go straight to the update screen; open turns the
        // intent it started into that activity.
        offer(codigo, apk, true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return open(nextActivity());
    }

    /** The main screen after a saved login, once its start-up work has run. */
    private MainActivity mainScreen() throws Exception {
        // A saved login takes the splash to the profiles screen first; opening that screen starts
        // MainActivity, which the second open returns.
        saveLogin("ana", "1234");
        Robolectric.buildActivity(SplashActivity.class).setup();
        open(nextActivity());
        return open(nextActivity());
    }

    private static void tapUntil(AtualizacaoActivity a, String status) throws Exception {
        tapText(a.getWindow().getDecorView(), "Atualizar agora");
        waitUntil(() -> a.status.getText().toString().equals(status));
        waitUntil(() -> !AppUtils.downloading);
    }

    /**
     * The downloaded file is keyed by codigo, so the tests check one file per offered version.
     */
    private static File apk(int codigo) {
        return AppUtils.apkFile(RuntimeEnvironment.getApplication(), codigo);
    }

    private static PackageInstaller installer() {
        return RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller();
    }

    @Test
    public void updateScreenDownloadsVerifiesAndInstallsOnceAllowed() throws Exception {
        AtualizacaoActivity a = updateScreen(2, "app-2.apk");
        assertNull("a mandatory update has no way around it", findText(a.getWindow().getDecorView(), "Agora não"));
        // Installs are blocked before the first tap. The download still completes, and the saved
        // file holds exactly the bytes that are served.
        allowInstalls(false);
        tapUntil(a, "Pronto. Toque em Instalar na próxima tela.");
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("standin.apk"), "app-2.apk").toPath()),
                Files.readAllBytes(apk(2).toPath()));
        // Instead of an install session, the app opens the unknown-sources settings page for its
        // own package.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:com.dalvolix.app", settings.getDataString());
        assertTrue(installer().getAllSessions().isEmpty());

        // Once installs are allowed, the same tap ends with exactly one install session.
        allowInstalls(true);
        tapUntil(a, "Pronto. Toque em Instalar na próxima tela.");
        assertEquals(1, installer().getAllSessions().size());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void installResultReachesReceiverWhichConfirmsOrFallsBackToProvider() throws Exception {
        AtualizacaoActivity a = updateScreen(2, "app-2.apk");
        allowInstalls(true);
        tapUntil(a, "Pronto. Toque em Instalar na próxima tela.");
        // The install session's shadow keeps the IntentSender given to commit in its
        // statusReceiver field. Taking it lets the test send the answers the installer would send.
        PackageInstaller.Session session = installer().openSession(installer().getAllSessions().get(0).getSessionId());
        IntentSender result = ReflectionHelpers.getField(Shadow.extract(session), "statusReceiver");
        android.app.Application ctx = RuntimeEnvironment.getApplication();
        // This drains the settings intent left from the first tap, so the peeks below see only
        // what the status answers start.
        shadowOf(ctx).getNextStartedActivity();

        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // A pending-user-action status makes the app start the confirmation intent it carries,
        // with FLAG_ACTIVITY_NEW_TASK set.
        result.sendIntent(ctx, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm), null, null);
        waitUntil(() -> confirm.getAction().equals(shadowOf(ctx).peekNextStartedActivity() == null ? null
                : shadowOf(ctx).peekNextStartedActivity().getAction()));
        assertTrue((shadowOf(ctx).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A plain failure falls back to an ACTION_VIEW of the APK's content URI, with read
        // permission granted. That URI serves the same bytes as the downloaded file.
        result.sendIntent(ctx, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_INTERNAL_ERROR"), null, null);
        waitUntil(() -> shadowOf(ctx).peekNextStartedActivity() != null);
        Intent view = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = ctx.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(Files.readAllBytes(apk(2).toPath()), in.readAllBytes());
        }

        result.sendIntent(ctx, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "User aborted"), null, null);
        // An aborted install shows a toast that ends with the installer's status message.
        waitUntil(() -> "A atualização não foi instalada: User aborted".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void optionalUpdateIsDownloadedOnMainScreenAndInstalledFromItsDialog() throws Exception {
        offer(2, "app-2.apk", false);
        // Installs are allowed before the main screen opens, so tapping Instalar agora in the
        // dialog creates a session directly.
        allowInstalls(true);
        MainActivity main = mainScreen();
        // An optional offer does not open the update screen; the main screen downloads the APK and
        // then shows a dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(findText(dialog.getWindow().getDecorView(), "A versão 1.1.0 do app já foi baixada.") != null);
        tapText(dialog.getWindow().getDecorView(), "Instalar agora");
        assertEquals(1, installer().getAllSessions().size());
    }

    @Test
    public void mandatoryUpdateFromConfigChangeOpensUpdateScreen() throws Exception {
        MainActivity main = mainScreen();
        // Waiting 2500 ms lets the main screen's start-up work run, and it confirms that no
        // activity opens while there is no offer.
        settle(2500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        offer(2, "app-2.apk", true);
        // The offer is changed only after start-up, so the update screen opens from the background
        // task run here, not from the splash.
        HttpHelper.runInBackground(new ActionTask(13));
        assertEquals(AtualizacaoActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void settingsLooksForUpdateAndItsScreenCanBeLeftWhenOptional() throws Exception {
        MainActivity main = mainScreen();
        settle(2500);
        main.showScreen("ajustes");
        tapText(main.getWindow().getDecorView(), "Procurar atualização");
        // With no offer, searching for an update shows this toast and opens nothing.
        waitUntil(() -> "Você já está com a versão mais nova.".equals(ShadowToast.getTextOfLatestToast()));

        offer(2, "app-2.apk", false);
        tapText(main.getWindow().getDecorView(), "Procurar atualização");
        AtualizacaoActivity a = open(nextActivity());
        // An optional offer's screen has an Agora não button, which finishes it and starts
        // MainActivity.
        tapText(a.getWindow().getDecorView(), "Agora não");
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedDownloadSaysSoAndCanBeTriedAgain() throws Exception {
        AtualizacaoActivity a = updateScreen(2, "later.apk");
        // later.apk is not served yet, so the download fails, the button is enabled again and no
        // file is kept.
        tapUntil(a, DOWNLOAD_FAILED);
        assertTrue(a.botao.isEnabled());
        assertFalse(apk(2).exists());

        File served = new File(System.getProperty("standin.apk"));
        // Copying the real APK under the missing name makes the retry succeed. The finally block
        // removes the copy so no other test finds it served.
        Files.copy(new File(served, "app-2.apk").toPath(), new File(served, "later.apk").toPath());
        try {
            tapUntil(a, "Pronto. Toque em Instalar na próxima tela.");
            assertTrue(apk(2).exists());
        } finally {
            new File(served, "later.apk").delete();
        }
    }

    @Test
    public void downloadThatFailsTheCheckIsDeleted() throws Exception {
        // The APK of version 2 offered as version 3.
        AtualizacaoActivity a = updateScreen(3, "app-2.apk");
        // A download that does not match the offered codigo fails the check, and its file is
        // removed.
        tapUntil(a, DOWNLOAD_FAILED);
        assertFalse(apk(3).exists());

        // Not an APK at all, large enough to report progress on the way.
        File junk = new File(System.getProperty("standin.apk"), "junk.apk");
        byte[] zeros = new byte[600 * 1024];
        Arrays.fill(zeros, (byte) 1);
        Files.write(junk.toPath(), zeros);
        try {
            AtualizacaoActivity b = updateScreen(4, "junk.apk");
            tapUntil(b, DOWNLOAD_FAILED);
            // A progress above zero shows that progress was reported during the download before
            // the file failed the check and was deleted.
            assertTrue(b.progresso.getProgress() > 0);
            assertFalse(apk(4).exists());
        } finally {
            junk.delete();
        }
    }
}
