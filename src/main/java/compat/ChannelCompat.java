package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * The push notifications' default channel (API 26 and later), under the fixed id the receiver
 * falls back to.
 */
public final class ChannelCompat {
    public static final String DEFAULT_CHANNEL_ID = "default_notification_channel";

    private ChannelCompat() {
    }

    public static NotificationChannel findDefaultChannel(NotificationManager manager) {
        // Returns null while no channel with this id has been created.
        return manager.getNotificationChannel(DEFAULT_CHANNEL_ID);
    }

    /** Channels exist from API 26 on: below that, nothing here may be called. */
    public static void ensureSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            throw new UnsupportedOperationException("Notification channels need API 26");
        }
    }

    /**
     * Only builds the object. Once the manager has registered this id, registering it again does
     * not change its importance.
     */
    public static NotificationChannel createDefaultChannel(String name, int importance) {
        return new NotificationChannel(DEFAULT_CHANNEL_ID, name, importance);
    }
}
