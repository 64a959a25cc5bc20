package com.igaworks.adbrix.internal.compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.calvirio.kr.App;

/**
 * Calls that need API 26; callers check the SDK level first.
 */
public final class OreoNotifications {
    /** The app's notification manager. */
    public static NotificationManager getNotificationManager() {
        // getSystemService(Class) needs App.onCreate to have set the instance.
        return App.getApp().getSystemService(NotificationManager.class);
    }

    public static NotificationChannel createHighImportanceChannel(String id, String name) {
        // The channel takes effect only once passed to createNotificationChannel. IMPORTANCE_HIGH
        // allows heads-up display.
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }
}
