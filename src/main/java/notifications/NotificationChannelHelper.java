package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's one notification channel (API 26+). App creates it at start-up and Mensagens posts
 * push notifications to it.
 */
public final class NotificationChannelHelper {
    public static final String CHANNEL_ID = "avisos";

    private NotificationChannelHelper() {}

    /**
     * Nothing to prepare: the channel needs no other setup before it is built.
     */
    public static void prepare() {
    }

    public static NotificationChannel buildChannel() {
        return new NotificationChannel(CHANNEL_ID, "Avisos", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configure(NotificationChannel channel) {
        channel.setDescription("Avisos e novidades do app");
    }

    public static Notification.Builder newBuilder(Context ctx) {
        return new Notification.Builder(ctx, CHANNEL_ID);
    }
}
