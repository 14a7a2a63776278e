/*
 * Wraps the platform's class-keyed service look-up so callers get the notification manager without
 * casting.
 */
package compat;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Typed system-service look-ups.
 */
public final class ContextServices {
    private ContextServices() {}

    public static NotificationManager getNotificationService(Context ctx) {
        // The class-keyed getSystemService overload exists only from API 23 onward.
        return ctx.getSystemService(NotificationManager.class);
    }
}
