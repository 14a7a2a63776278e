/*
 * Receives PackageInstaller status broadcasts for an app update install. A pending-user-action
 * status launches the system confirmation intent in a new task. A failure either retries through
 * the downloaded APK or shows a toast, and only while the activity held in SyncManager.contextRef
 * is alive and not finishing.
 */
package com.dalvolix.app;

import app.ui.SyncManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import app.util.AppUtils;
import kotlin.text.StringsKt;

import java.io.File;

public final class InstalacaoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // -999 is a sentinel for a missing extra. It is no known status, so it takes the failure
        // path.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", -999);

        // STATUS_PENDING_USER_ACTION opens the confirmation screen. STATUS_SUCCESS does
        // nothing here.
        if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
            if (status != PackageInstaller.STATUS_SUCCESS) {
                String statusMsg = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                if (statusMsg == null) statusMsg = "";

                // With no live activity, a failure produces no toast and no retry.
                final Activity activity = (Activity) SyncManager.contextRef.get();
                if (activity != null && !activity.isFinishing()) {
                    final File apkFile = AppUtils.downloadedApk(ctx);
                    // Retry only when an APK file exists and the message is non-empty and lacks
                    // "abort" in any letter case. A message such as "INSTALL_FAILED_ABORTED" gets
                    // a toast instead, and an empty message gets nothing.
                    if (apkFile == null || statusMsg.length() <= 0 || StringsKt.contains(statusMsg, "abort", true)) {
                        if (statusMsg.length() <= 0) return;
                        String mensagem = "A atualização não foi instalada: " + statusMsg;
                        Toast.makeText(activity, mensagem, Toast.LENGTH_LONG).show();
                    } else {
                        AppUtils.openApkWithInstaller(activity, apkFile);
                    }
                }
            }
        } else {
            Intent confirm = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
            if (confirm == null) return;
            // The context here is the receiver's, not an activity's, so a new task is required to
            // start the confirmation screen.
            confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ctx.startActivity(confirm);
            } catch (Exception ignored) {
            }
        }
    }
}
