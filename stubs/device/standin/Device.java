/*
 * Stand-in for the device that the start runs the app on: Robolectric hosts the app (App is created
 * from the manifest), this class launches the launcher activity, follows every activity the app starts
 * or finishes, and reads commands (screen, tap, longtap, type, key, back, wait, push, token, launch,
 * quit) from a file or standard input, printing screens, toasts, links that leave the app and
 * notifications. With -Dstandin.tv=true it is a TV: the leanback feature, no touch mode, and D-pad
 * keys that move the focus. It answers an install session as the system does: it asks the person to
 * confirm (Instalar / Cancelar), then reports the result.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvolix.app.Mensagens;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.Recreate.class, Device.InstallSession.class})
public class Device {

    /** Activity.recreate as the system runs it: after the work at hand, a new instance from the device's loop (follow); finishAffinity likewise. */
    @Implements(Activity.class)
    public static class Recreate extends ShadowActivity {
        @Implementation
        @Override
        protected void recreate() {
            recreating.add(realActivity);
        }

        /** Closes every open activity of the app (follow), as the system closes the task's. */
        @Implementation
        @Override
        protected void finishAffinity() {
            affinityFinished = true;
            super.finishAffinity();
        }
    }

    /** A committed install session waits for the device to ask the person (follow) instead of succeeding at once. */
    @Implements(PackageInstaller.Session.class)
    public static class InstallSession extends ShadowPackageInstaller.ShadowSession {
        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            committed = statusReceiver;
        }
    }

    private static final Set<Activity> recreating = new HashSet<>();
    private static volatile boolean affinityFinished;
    private static final String CONFIRM_INSTALL = "android.content.pm.action.CONFIRM_INSTALL";
    private static volatile IntentSender committed;
    /** The install session whose confirmation the system shows, or null. */
    private IntentSender confirming;

    /** The activities the app has open, the top one last. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Integer> notified = new HashSet<>();
    private int toasts;
    private String shown = "";

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("standin.commands", args[0]);
        Result r = new JUnitCore().run(Request.method(Device.class, "run"));
        r.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Servers servers = Servers.start();
        // The device's media decoder: a stream the server answers opens, plays ten minutes, and ends.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> served(ReflectionHelpers.getField(ds, "dataSource"))
                ? new ShadowMediaPlayer.MediaInfo(600_000, 300) : null);
        // Animation frames come as the clock advances, as on a device, so idling the looper ends.
        ShadowChoreographer.setPaused(true);
        if (Boolean.getBoolean("standin.tv")) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
            RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television");
            ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        }
        try {
            launch();
            String file = System.getProperty("standin.commands", "");
            try (BufferedReader in = new BufferedReader(file.isEmpty() ? new InputStreamReader(System.in) : new FileReader(file))) {
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.equals("quit")) break;
                    System.out.println("> " + line);
                    try {
                        command(line);
                        settle(150);
                    } catch (RuntimeException e) {
                        System.out.println("error: " + e);
                    }
                }
            }
        } finally {
            servers.stop();
        }
    }

    private void command(String line) {
        if (confirming != null && (line.equals("tap Instalar") || line.equals("tap Cancelar") || line.equals("back"))) {
            confirmInstall(line.equals("tap Instalar"));
            return;
        }
        String cmd = line.contains(" ") ? line.substring(0, line.indexOf(' ')) : line;
        String arg = line.substring(cmd.length()).trim();
        switch (cmd) {
            case "screen": screen(); break;
            case "tap": click(find(arg), false); break;
            case "longtap": click(find(arg), true); break;
            case "type": type(arg); break;
            case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + arg)); break;
            case "back": back(); break;
            case "wait": settle(arg.isEmpty() ? 1000 : Long.parseLong(arg)); break;
            case "push": push(arg); break;
            case "token": Robolectric.setupService(Mensagens.class).onNewToken(arg); break;
            case "launch": launch(); break;
            default: System.out.println("unknown command: " + cmd);
        }
    }

    /** Closes what is open and starts the launcher activity, as tapping the app's icon after leaving it; data is kept. */
    private void launch() {
        while (!stack.isEmpty()) finishTop();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        launch(Boolean.getBoolean("standin.tv") ? pm.getLeanbackLaunchIntentForPackage(pkg) : pm.getLaunchIntentForPackage(pkg));
        follow();
    }

    private void launch(Intent intent) {
        launch(intent, null);
    }

    /** Starts the activity, with the state its last instance saved when it is recreated. */
    private void launch(Intent intent, Bundle state) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent);
        if (!stack.isEmpty()) stack.peekLast().pause();
        stack.addLast(c);
        if (state == null) c.setup();
        else c.setup(state);
        // Each screen that opens is named, even one that moves on at once (the splash on a first run).
        System.out.println("== " + (shown = c.get().getClass().getSimpleName()));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets background work and due main-thread work run for about ms, then follows the app. */
    private void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Starts what the app started, drops what it finished, and prints what a person would notice. */
    private void follow() {
        Context app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            ComponentName cn = i.getComponent();
            if (cn != null && cn.getPackageName().equals(app.getPackageName())) {
                if ((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) finishTop();
                }
                if (singleTop(i)) stack.peekLast().newIntent(i);
                else launch(i);
            } else {
                System.out.println("open: " + (i.getData() != null ? i.getData() : i.getAction()));
                if (confirming != null && CONFIRM_INSTALL.equals(i.getAction())) System.out.println("(install confirmation: tap Instalar or Cancelar)");
                // On the settings page for installing unknown apps, the person allows this app.
                if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(i.getAction())) {
                    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
                }
            }
        }
        if (affinityFinished) {
            affinityFinished = false;
            for (ActivityController<? extends Activity> c : stack) c.get().finish();
        }
        boolean topFinished = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing()) continue;
            if (c == stack.peekLast()) {
                finishTop();
                topFinished = true;
            } else {
                stack.remove(c);
                c.stop().destroy();
            }
        }
        if (topFinished && !stack.isEmpty()) stack.peekLast().resume();
        // A recreated activity is a new instance with the state the old one saved (one below the top waits until it is on top).
        if (!stack.isEmpty() && recreating.remove(stack.peekLast().get())) {
            ActivityController<? extends Activity> old = stack.removeLast();
            Bundle state = new Bundle();
            old.saveInstanceState(state).pause().stop().destroy();
            launch(old.getIntent(), state);
        }
        IntentSender session = committed;
        if (session != null) {
            committed = null;
            confirming = session;
            send(session, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                    .putExtra(Intent.EXTRA_INTENT, new Intent(CONFIRM_INSTALL)));
        }
        String top = stack.isEmpty() ? "(none)" : stack.peekLast().get().getClass().getSimpleName();
        if (!top.equals(shown)) System.out.println("== " + (shown = top));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
            if (!notified.add(n.getId())) continue;
            Bundle e = n.getNotification().extras;
            System.out.println("notification: " + e.getCharSequence(Notification.EXTRA_TITLE) + " | " + e.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** A start of the activity on top that the manifest marks singleTop reaches that activity instead of a new one. */
    private boolean singleTop(Intent i) {
        return !stack.isEmpty() && stack.peekLast().get().getComponentName().equals(i.getComponent())
                && i.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
    }

    private void finishTop() {
        ActivityController<? extends Activity> c = stack.removeLast();
        c.pause().stop().destroy();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (!stack.isEmpty()) roots.add(stack.peekLast().get().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    private void screen() {
        List<View> roots = roots();
        int[] unnamed = {0};
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) System.out.println("-- dialog");
            List<View> views = new ArrayList<>();
            collect(roots.get(i), views);
            for (View v : views) System.out.println(describe(v, label(v, unnamed)));
        }
        if (confirming != null) System.out.println("-- install confirmation\n[Button] Instalar\n[Button] Cancelar");
    }

    /** The views that show text or take input, and the clickable ones that show no text (icons, swatches). */
    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) out.add(v);
        else if (v.isClickable() && !(v instanceof TextView) && !showsText(v)) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static boolean showsText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().length() > 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (showsText(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** What a view shows: its text, else its content description, else #N (the Nth view without either). */
    private static String label(View v, int[] unnamed) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        return v.getContentDescription() != null ? v.getContentDescription().toString() : "#" + ++unnamed[0];
    }

    private static String describe(View v, String label) {
        StringBuilder s = new StringBuilder("[").append(v.getClass().getSimpleName());
        if (v instanceof EditText && ((EditText) v).getHint() != null) s.append(" hint=").append(((EditText) v).getHint());
        if (v instanceof CompoundButton) s.append(((CompoundButton) v).isChecked() ? " on" : " off");
        if (focused(v)) s.append(" focused");
        return s.append("] ").append(label.replace('\n', ' ')).toString();
    }

    /** Whether the focus is on this view or on the row that holds it (in a list, the selected row). */
    private static boolean focused(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.isFocused()) return !(c instanceof ScrollView);
            if (c.isFocusable()) return false;
            if (c.getParent() instanceof AdapterView && ((View) c.getParent()).isFocused()) return ((AdapterView<?>) c.getParent()).getSelectedView() == c;
        }
        return false;
    }

    /** The visible view showing this text or label (or whose text starts with it), or its nearest clickable parent. */
    private View find(String text) {
        View match = null;
        int[] unnamed = {0};
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View v : views) {
                String shownText = label(v, unnamed);
                if (shownText.equals(text)) match = v;
                else if (match == null && shownText.startsWith(text)) match = v;
            }
        }
        if (match == null) throw new IllegalArgumentException("no view shows \"" + text + "\"");
        View v = match;
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v.isClickable() || v.getParent() instanceof AdapterView ? v : match;
    }

    /** A touch on a list or grid item goes to the list's item listeners, as on a device. */
    private static void click(View v, boolean longPress) {
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            if (!longPress) list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
            else if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
            return;
        }
        if (longPress) v.performLongClick();
        else v.performClick();
    }

    private void type(String arg) {
        EditText target = null;
        String text = arg;
        int eq = arg.indexOf('=');
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View v : views) {
                if (!(v instanceof EditText)) continue;
                CharSequence hint = ((EditText) v).getHint();
                if (eq > 0 && hint != null && hint.toString().equals(arg.substring(0, eq))) {
                    target = (EditText) v;
                    text = arg.substring(eq + 1);
                } else if (eq <= 0 && v.isFocused()) {
                    target = (EditText) v;
                }
            }
        }
        if (target == null) throw new IllegalArgumentException("no field to type into");
        target.requestFocus();
        target.setText(text);
    }

    private void key(int code) {
        List<View> roots = roots();
        View root = roots.get(roots.size() - 1);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code), up = new KeyEvent(KeyEvent.ACTION_UP, code);
        Dialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.getWindow().getDecorView() == root) dialog = d;
        boolean handled;
        if (dialog != null) {
            handled = dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else {
            handled = stack.peekLast().get().dispatchKeyEvent(down);
            stack.peekLast().get().dispatchKeyEvent(up);
        }
        // An arrow that no view took moves the focus, as the system does.
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (handled || direction == 0) return;
        View focused = root.findFocus();
        View next = focused == null ? null : focused.focusSearch(direction);
        if (focused == null) root.requestFocus(direction);
        else if (next != null) next.requestFocus(direction);
    }

    /** The person's answer on the system's install confirmation: installed, or cancelled (the session is aborted). */
    private void confirmInstall(boolean install) {
        send(confirming, install ? new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                : new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED)
                        .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_ABORTED: User rejected permissions"));
        confirming = null;
        if (install) System.out.println("installed: the update replaces the app");
    }

    private static void send(IntentSender to, Intent result) {
        try {
            to.sendIntent(RuntimeEnvironment.getApplication(), 0, result, null, null);
        } catch (IntentSender.SendIntentException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the server answers this stream (the decoder opens only what it can fetch). */
    private static boolean served(String uri) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
            try {
                return c.getResponseCode() == 200;
            } finally {
                c.disconnect();
            }
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private void back() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.onBackPressed();
                return;
            }
        }
        if (!stack.isEmpty()) stack.peekLast().get().onBackPressed();
    }

    private void push(String arg) {
        Bundle data = new Bundle();
        for (String kv : arg.split(" ")) {
            int i = kv.indexOf('=');
            if (i > 0) data.putString(kv.substring(0, i), kv.substring(i + 1).replace('_', ' '));
        }
        Robolectric.setupService(Mensagens.class).onMessageReceived(new RemoteMessage(data));
    }
}
