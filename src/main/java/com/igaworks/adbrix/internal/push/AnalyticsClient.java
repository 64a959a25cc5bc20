package com.igaworks.adbrix.internal.push;

import android.os.Build;
import android.text.TextUtils;

import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.storage.NetworkApi;
import com.calvirio.kr.App;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * Holds device, OS, timezone and app-version details, built once when the class loads and attached
 * to every event.
 */
public final class AnalyticsClient {
    public static final AnalyticsClient INSTANCE;
    public HashMap environment;

    static {
        // Class init needs App.getApp() to be ready, and a failure here leaves the class unusable
        // for the rest of the process.
        AnalyticsClient analyticsClient = new AnalyticsClient();
        analyticsClient.environment = null;

        analyticsClient.environment = new HashMap();

        HashMap device = new HashMap();
        device.put("name", Build.MODEL);
        // Large and extra-large screen layouts are reported as tablets.
        device.put("type", (App.getApp().getResources().getConfiguration().screenLayout & 15) >= 3 ? "Tablet" : "Phone");
        analyticsClient.environment.put("device", device);

        HashMap os = new HashMap();
        os.put("name", "Android");
        os.put("version", Build.VERSION.RELEASE);
        analyticsClient.environment.put("os", os);

        // The timezone is captured once, so later device timezone changes are not reflected.
        analyticsClient.environment.put("timezone", TimeZone.getDefault().getID());

        HashMap hashMap = analyticsClient.environment;
        App application = App.getApp();
        // Version info is loaded only if it has not been read yet.
        if (TextUtils.isEmpty(PlatformInfo.versionName)) {
            PlatformInfo.loadVersionInfo(application);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(PlatformInfo.versionName);
        sb.append("_");
        sb.append(PlatformInfo.versionCode);

        // For example, versionName 1.4.0 and versionCode 52 give "1.4.0_52".
        hashMap.put("appVersion", sb.toString());

        INSTANCE = analyticsClient;
    }

    /**
     * Adds ids to the caller's map in place, and adds userId only when an SNS id is known.
     */
    public static void addClientInfo(HashMap map) {
        String uuid = DeviceUtil.getUuid(App.getApp());

        map.put("clientId", uuid);
        map.put("serviceId", "YOUR_SERVICE_ID");
        if (!TextUtils.isEmpty(DeviceUtil.snsId)) {
            map.put("userId", DeviceUtil.snsId);
        }
    }

    /**
     * map2 is changed in place and sent as "client". The push token falls back to the stored value
     * when the cached one is empty.
     */
    public final void sendEvent(HashMap map, HashMap map2) {
        HashMap hashMap = new HashMap();

        hashMap.put("event", map);

        addClientInfo(map2);

        PushSettings companion = PushSettings.INSTANCE;
        if (TextUtils.isEmpty(companion.pushToken)) {
            companion.pushToken = companion.prefs.getString("push.token", "");
        }

        map2.put("pushToken", companion.pushToken);

        hashMap.put("client", map2);
        // The same environment map instance goes into every event.
        hashMap.put("environment", this.environment);

        NetworkApi networkApi = new NetworkApi();

        new Thread(new EventUploadTask(this, networkApi, hashMap, 2)).start();
    }

    /** The member's attributes with the client ids, posted to the user collect endpoint. */
    public final void sendUserInfo(HashMap attributes) {
        HashMap hashMap = new HashMap();
        hashMap.put("attributes", attributes);
        addClientInfo(hashMap);
        new Thread(new EventUploadTask(this, new NetworkApi(), hashMap, 3)).start();
    }
}
