/*
 * Stores the user's push choices in default SharedPreferences, keeps the FCM topics in step with
 * them and reports them to two servers. Each setter writes its flag and changes the matching
 * PushTopic subscription. It then calls sendPushSettings, which starts an EventUploadTask of type
 * 0, and sendPushInfo, which starts a RequestTask of type 5; both send nothing while pushToken is
 * empty. syncPushSettings reapplies the stored flags to the topics when system notifications are
 * on, and otherwise turns the three main flags off. pushToken is read once at construction and
 * refreshed by AnalyticsClient.sendEvent when empty.
 */
package com.igaworks.adbrix.internal.push;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.igaworks.adbrix.internal.storage.NetworkApi;
import androidx.core.app.NotificationManagerCompat;

import com.igaworks.adbrix.internal.request.RequestTask;
import com.calvirio.kr.App;

import java.util.HashMap;

public final class PushSettings {
    public static final PushSettings INSTANCE = new PushSettings();
    /**
     * Initialized before the constructor body runs, so the read of push.token there can use it.
     */
    public final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getApp());
    public String pushToken;

    public PushSettings() {
        this.pushToken = prefs.getString("push.token", "");
    }

    public static Boolean isDevicePushEnabled() {
        // Reflects the system-level notification switch for the whole app, not a stored flag.
        return NotificationManagerCompat.from(App.getApp()).areNotificationsEnabled();
    }

    public final Boolean isAdvPushEnabled() {
        // Each flag defaults to false until a setter stores it.
        return prefs.getBoolean("push.pushAdv", false);
    }

    public final Boolean isNightPushEnabled() {
        return prefs.getBoolean("push.pushNight", false);
    }

    public final Boolean isPushEnabled() {
        return prefs.getBoolean("push.pushYn", false);
    }

    public final void sendPushSettings() {
        // A null or empty token skips the report entirely.
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }

        HashMap hashMap = new HashMap();
        hashMap.put("device", isDevicePushEnabled());
        hashMap.put("application", isPushEnabled());
        hashMap.put("advertisement", isAdvPushEnabled());
        hashMap.put("night", isNightPushEnabled());
        hashMap.put("pushToken", pushToken);

        AnalyticsClient client = AnalyticsClient.INSTANCE;

        NetworkApi networkApi = new NetworkApi();
        // Same clientId and serviceId as addClientInfo adds, but never userId.
        hashMap.put("clientId", DeviceUtil.getUuid(App.getApp()));
        hashMap.put("serviceId", "YOUR_SERVICE_ID");
        new Thread(new EventUploadTask(client, networkApi, hashMap, 0)).start();
    }

    public final void sendPushInfo() {
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }

        HashMap hashMap = new HashMap();

        hashMap.put("instlId", App.getApp().getInstallationsId());
        hashMap.put("fcmToken", pushToken);
        PushSettings settings = PushSettings.INSTANCE;
        // Flags go out as Y or N strings; the snsId key is included only when it is set.
        hashMap.put("pushYn", settings.isPushEnabled().booleanValue() ? "Y" : "N");
        hashMap.put("infoNtcnYn", settings.isPushEnabled().booleanValue() ? "Y" : "N");
        hashMap.put("calendarNtcnYn", settings.isPushEnabled().booleanValue() ? "Y" : "N");
        hashMap.put("adNtcnYn", settings.isAdvPushEnabled().booleanValue() ? "Y" : "N");
        hashMap.put("nightYn", settings.isNightPushEnabled().booleanValue() ? "Y" : "N");
        hashMap.put("osTypeCd", "A");

        String snsId = DeviceUtil.snsId;
        if (!TextUtils.isEmpty(snsId)) {
            hashMap.put("snsId", snsId);
        }

        NetworkApi networkApi = new NetworkApi();
        // snsId is also passed on its own and may be null.
        new Thread(new RequestTask(networkApi, hashMap, snsId, 5)).start();
    }

    public final void setAdvPush(Boolean enabled) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("push.pushAdv", enabled);
        // apply updates the in-memory value at once, so the reports below already read the new
        // flag.
        edit.apply();

        // The subscription change completes asynchronously; the reports below do not wait for it.
        PushTopic.ad.setSubscribed(enabled);
        sendPushSettings();
        sendPushInfo();
    }

    public final void setNightPush(Boolean enabled) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("push.pushNight", enabled);
        edit.apply();

        PushTopic.night.setSubscribed(enabled);
        sendPushSettings();
        sendPushInfo();
    }

    public final void setPushEnabled(Boolean enabled) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("push.pushYn", enabled);
        edit.apply();

        PushTopic.news.setSubscribed(enabled);
        sendPushSettings();
        sendPushInfo();
    }

    public final void syncPushSettings() {
        // With notifications off at system level, each of the three setters below reports twice,
        // so six uploads start when a token exists.
        if (isDevicePushEnabled()) {
            PushTopic.news.setSubscribed(isPushEnabled());
            PushTopic.ad.setSubscribed(isAdvPushEnabled());
            PushTopic.night.setSubscribed(isNightPushEnabled());

            sendPushSettings();
            sendPushInfo();
            return;
        }
        setAdvPush(Boolean.FALSE);
        setNightPush(Boolean.FALSE);
        setPushEnabled(Boolean.FALSE);
    }

    // spot (near a sight) and calendar (festivals) push, and all off: the web page's push settings

    public final Boolean getPushSpot() {
        return prefs.getBoolean("push.pushSpot", false);
    }

    public final void setPushSpot(Boolean enabled) {
        prefs.edit().putBoolean("push.pushSpot", enabled).apply();
        // Spot push maps to the geoFenc topic.
        PushTopic.geoFenc.setSubscribed(enabled);
        sendPushSettings();
        sendPushInfo();
    }

    public final Boolean getPushCalendar() {
        return prefs.getBoolean("push.pushCalendar", false);
    }

    /** report: send the settings to the server as the other setters do. */
    public final void setPushCalendar(Boolean enabled, boolean report) {
        prefs.edit().putBoolean("push.pushCalendar", enabled).apply();
        // With report false, the flag is only stored.
        if (report) {
            sendPushSettings();
            sendPushInfo();
        }
    }

    public final void allDisable() {
        // Each of the five calls reports twice, so up to ten threads start; the false literals are
        // boxed to Boolean.
        setPushEnabled(false);
        setAdvPush(false);
        setNightPush(false);
        setPushSpot(false);
        setPushCalendar(false, true);
    }
}
