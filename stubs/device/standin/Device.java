/*
 * Stand-in for the device that the start runs the app on: Robolectric hosts the app (App is created
 * from the manifest), this class launches the launcher activity, follows every activity the app starts
 * or finishes, and reads commands (screen, tap, longtap, type, key, back, wait, push, quit) from a
 * file or standard input, printing screens, toasts, links that leave the app and notifications.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvolix.app.Mensagens;
import com.dalvolix.app.SplashActivity;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Device {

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
        // The device's media decoder: every stream opens, plays ten minutes, and ends.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 300));
        // Animation frames come as the clock advances, as on a device, so idling the looper ends.
        ShadowChoreographer.setPaused(true);
        try {
            launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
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
            default: System.out.println("unknown command: " + cmd);
        }
    }

    private void launch(Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent);
        if (!stack.isEmpty()) stack.peekLast().pause();
        stack.addLast(c);
        c.setup();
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
                launch(i);
            } else {
                System.out.println("open: " + (i.getData() != null ? i.getData() : i.getAction()));
                // On the settings page for installing unknown apps, the person allows this app.
                if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(i.getAction())) {
                    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
                }
            }
        }
        while (!stack.isEmpty() && stack.peekLast().get().isFinishing()) {
            finishTop();
            if (!stack.isEmpty()) stack.peekLast().resume();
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
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) System.out.println("-- dialog");
            List<View> views = new ArrayList<>();
            collect(roots.get(i), views);
            for (View v : views) System.out.println(describe(v));
        }
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static String describe(View v) {
        TextView t = (TextView) v;
        StringBuilder s = new StringBuilder("[").append(v.getClass().getSimpleName());
        if (v instanceof EditText && t.getHint() != null) s.append(" hint=").append(t.getHint());
        if (v instanceof CompoundButton) s.append(((CompoundButton) v).isChecked() ? " on" : " off");
        if (v.isFocused()) s.append(" focused");
        return s.append("] ").append(t.getText().toString().replace('\n', ' ')).toString();
    }

    /** The visible view showing this text (or whose text starts with it), or its nearest clickable parent. */
    private View find(String text) {
        View match = null;
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View v : views) {
                String shownText = ((TextView) v).getText().toString();
                if (shownText.equals(text)) match = v;
                else if (match == null && shownText.startsWith(text)) match = v;
            }
        }
        if (match == null) throw new IllegalArgumentException("no view shows \"" + text + "\"");
        View v = match;
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        return v.isClickable() || v.getParent() instanceof android.widget.AdapterView ? v : match;
    }

    /** A touch on a list or grid item goes to the list's item listeners, as on a device. */
    private static void click(View v, boolean longPress) {
        if (!v.isClickable() && v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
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
        if (dialog != null) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else {
            stack.peekLast().get().dispatchKeyEvent(down);
            stack.peekLast().get().dispatchKeyEvent(up);
        }
    }

    private void back() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.onBackPressed();
                return;
            }
        }
        stack.peekLast().get().onBackPressed();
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
