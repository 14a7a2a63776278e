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
import android.content.Intent;
import android.os.Build;

import java.util.Map;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kotlin.jvm.internal.Intrinsics;

import notifications.NotificationChannelHelper;

import kotlin.text.StringsKt;

/**
 * Handles pushes whose data field "t" picks the action. Any other value, including a missing "t",
 * only queues ActionTask(13) once SyncManager is ready.
 */
public final class Mensagens extends FirebaseMessagingService {
    public static Unit registerDevice() {
        AppConfig.registerDevice();
        return Unit.INSTANCE;
    }

    
@Override public void onMessageReceived(RemoteMessage m) {
// getData() holds only the String values of the message, without keys under "google." or
// "gcm.", "from", "message_type" and "collapse_key".
Map<String, String> data = m.getData();
String tipo = (String) data.getOrDefault("t", (String) null);
if (Intrinsics.areEqual(tipo, "conteudo")) {
HttpHelper.runInBackground(new ActionTask(14));
} else if (Intrinsics.areEqual(tipo, "alerta")) {
// When sync is ready, an alert only queues ActionTask(13) and no notification is shown.
if (SyncManager.ready) {
HttpHelper.runInBackground(new ActionTask(13));
return;
}
String t = (String) data.getOrDefault("titulo", (String) null);
if (t == null) t = "";
String i = (String) data.getOrDefault("msg", (String) null);
if (i == null) i = "";
String sid = (String) data.getOrDefault("id", (String) null);
Integer parsedId = sid != null ? StringsKt.toIntOrNull(sid) : null;
// A missing or non-numeric "id" falls back to 1.
int id = parsedId != null ? parsedId : 1;
// Nothing is posted when both title and message are empty. Only one of them may be empty.
if (Intrinsics.areEqual(t, "") && Intrinsics.areEqual(i, "")) return;
Object systemService = getSystemService("notification");
NotificationManager nm = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
if (nm == null) return;
// The request code is the push id, so different ids get separate PendingIntents.
// FLAG_UPDATE_CURRENT makes a repeated id reuse the existing one.
PendingIntent launchInt = PendingIntent.getActivity(this, id, new Intent(this, SplashActivity.class).addFlags(335544320), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
int res = getResources().getIdentifier("ic_notificacao", "drawable", getPackageName());
Integer v = Integer.valueOf(res);
// getIdentifier returns 0 when "ic_notificacao" is missing, and the app icon is used instead.
v = Integer.valueOf(v != 0 ? v : getApplicationInfo().icon);
Notification n = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationChannelHelper.newBuilder(this) : new Notification.Builder(this).setPriority(Notification.PRIORITY_HIGH))
.setSmallIcon(v)
.setContentTitle(t)
.setContentText(i)
.setStyle(new Notification.BigTextStyle().bigText(i))
.setAutoCancel(true)
.setContentIntent(launchInt)
.setColor(ThemeManager.colorPrimary)
.build();
try {
// The tag is offset by 1000, so id 5 posts as 1005. A SecurityException drops the notification
// silently.
nm.notify(id + 1000, n);
} catch (SecurityException ignored) {
}
} else {
if (!SyncManager.ready) return;
HttpHelper.runInBackground(new ActionTask(13));
}
}

@Override public void onNewToken(String token) {
        // The token is stored under "fcm" before ActionTask(7) is queued.
        ViewFactory.prefs.edit().putString("fcm", token).apply();
        HttpHelper.runInBackground(new ActionTask(7));
    }
}
