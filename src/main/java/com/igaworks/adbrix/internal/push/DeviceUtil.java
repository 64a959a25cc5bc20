/*
 * Holds static device helpers and state used by the push code: a persistent random install id, a
 * Wi-Fi check and the time ad notifications were last refused. It also keeps snsId, which
 * AnalyticsClient and PushSettings add to their requests when it is non-empty.
 */
package com.igaworks.adbrix.internal.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.igaworks.adbrix.internal.data.PreferenceProvider;
import com.calvirio.kr.App;

import java.util.Stack;
import java.util.UUID;

public abstract class DeviceUtil {
    public static final Stack stack = new Stack();
    public static Location lastLocation;
    public static String snsId = null;

    public static String getUuid(App app) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        String stored = preferences.getString("uuid", "");
        // An empty value means no id exists yet; apply updates the in-memory preferences at once,
        // so later calls return this id.
        if (TextUtils.isEmpty(stored)) {
            SharedPreferences.Editor edit = preferences.edit();
            String uuid = UUID.randomUUID().toString();
            edit.putString("uuid", uuid);
            edit.apply();
            return uuid;
        }
        return stored;
    }

    /** Wi-Fi only: on mobile data the callers ask first; a device without Wi-Fi has no info for it. */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo wifi = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    public static void setAdNotificationDenied(boolean denied) {
        // Uses PreferenceProvider's preferences, not the default ones that hold uuid.
        SharedPreferences preferences = PreferenceProvider.getPreferences(App.getApp());
        if (denied) {
            // Stores the current epoch milliseconds; clearing stores 0 rather than removing the
            // key.
            preferences.edit().putLong("latest_ad_notification_denied_date", System.currentTimeMillis()).apply();
        } else {
            preferences.edit().putLong("latest_ad_notification_denied_date", 0).apply();
        }
    }
}
