/*
 * Handles Firebase Cloud Messaging callbacks by branching on the data key "t". A "conteudo"
 * message schedules one background ActionTask. An "alerta" message schedules a second task when
 * SyncManager.ready is set, and otherwise posts a system notification built from "titulo", "msg"
 * and "id". Any other type schedules that second task only when ready. onNewToken stores the token
 * in ViewFactory.prefs under "fcm" before scheduling its own task.
 */
package com.dalvolix.app;

import app.ui.ActionTask;
import app.ui.AppConfig;
import app.ui.HttpHelper;
import app.ui.SyncManager;
import app.ui.ThemeManager;
import app.ui.ViewFactory;

import kotlin.Unit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Map;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kotlin.jvm.internal.Intrinsics;

import notifications.NotificationChannelHelper;

import kotlin.text.StringsKt;

public final class Mensagens extends FirebaseMessagingService {
    /**
     * Delegates to AppConfig and returns Unit.INSTANCE, the value a Kotlin Unit-returning function
     * yields.
     */
    public static Unit registerDevice() {
        AppConfig.registerDevice();
        return Unit.INSTANCE;
    }

    
@Override public void onMessageReceived(RemoteMessage message) {
// getData() holds only the String values of the message, without keys under "google." or
// "gcm.", "from", "message_type" and "collapse_key".
Map<String, String> data = message.getData();
// A message without "t" yields null, which matches neither type and falls through to the last
// branch.
String tipo = (String) data.getOrDefault("t", (String) null);
if (Intrinsics.areEqual(tipo, "conteudo")) {
HttpHelper.runInBackground(new ActionTask(14));
} else if (Intrinsics.areEqual(tipo, "alerta")) {
// While SyncManager.ready is set, an alert posts no notification and only the background task
// runs.
if (SyncManager.ready) {
HttpHelper.runInBackground(new ActionTask(13));
return;
}
String titulo = data.getOrDefault("titulo", null);
if (titulo == null) titulo = "";
String msg = data.getOrDefault("msg", null);
if (msg == null) msg = "";
String sid = data.getOrDefault("id", null);
Integer parsedId = sid != null ? StringsKt.toIntOrNull(sid) : null;
// A missing or non-numeric "id" falls back to 1.
int id = parsedId != null ? parsedId : 1;
// Nothing is posted when both texts are empty; a missing "id" alone does not stop the
// notification.
if (Intrinsics.areEqual(titulo, "") && Intrinsics.areEqual(msg, "")) return;
Object systemService = getSystemService(Context.NOTIFICATION_SERVICE);
NotificationManager manager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
if (manager == null) return;
// The id is also the PendingIntent request code, so alerts with the same id reuse one intent under
// FLAG_UPDATE_CURRENT. FLAG_IMMUTABLE is added from API 23 on.
PendingIntent launchIntent = PendingIntent.getActivity(this, id, new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
// getIdentifier returns 0 when no drawable has that name, and the next lines then fall back to the
// application's own icon.
int res = getResources().getIdentifier("ic_notificacao", "drawable", getPackageName());
Integer icon = Integer.valueOf(res);
icon = Integer.valueOf(icon != 0 ? icon : getApplicationInfo().icon);
// Android O and later get their builder from NotificationChannelHelper; older versions have no
// channels and set PRIORITY_HIGH instead.
Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationChannelHelper.newBuilder(this) : new Notification.Builder(this).setPriority(Notification.PRIORITY_HIGH))
.setSmallIcon(icon)
.setContentTitle(titulo)
.setContentText(msg)
.setStyle(new Notification.BigTextStyle().bigText(msg))
.setAutoCancel(true)
.setContentIntent(launchIntent)
.setColor(ThemeManager.colorPrimary)
.build();
try {
// The shown id is "id" plus 1000, so "id" "5" posts as 1005 and a missing id as 1001. A later
// alert with the same id replaces the earlier one. A SecurityException is swallowed so a refused
// post ends the callback quietly.
manager.notify(id + 1000, notification);
} catch (SecurityException ignored) {
}
} else {
if (!SyncManager.ready) return;
HttpHelper.runInBackground(new ActionTask(13));
}
}

@Override public void onNewToken(String token) {
        // The new token is written with apply() before the background task is queued.
        ViewFactory.prefs.edit().putString("fcm", token).apply();
        HttpHelper.runInBackground(new ActionTask(7));
    }
}
