package com.igaworks.adbrix.internal.E1;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.calvirio.kr.App;

/**
 * Calls that need API 26; callers check the SDK level first.
 */
public final class a {
    /** The app's notification manager. */
    public static NotificationManager n() {
        return App.getApp().getSystemService(NotificationManager.class);
    }

    public static NotificationChannel c(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }
}
