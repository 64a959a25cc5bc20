/*
 * Builds one shared client when the class loads. Its environment map describes the device, OS,
 * timezone and app version, and the client sends analytics bodies in the background. sendEvent and
 * sendUserInfo each assemble a body, add client ids through addClientInfo and start a thread
 * running EventUploadTask, with type 2 for events and type 3 for user attributes. The same
 * environment map object goes into every event body, and App.getApp() must already return the
 * application when the class first loads.
 */
package com.igaworks.adbrix.internal.push;

import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.storage.NetworkApi;
import com.calvirio.kr.App;

import java.util.HashMap;
import java.util.TimeZone;

public final class AnalyticsClient {
    /**
     * Assigned only at the end of the static block, after environment is filled.
     */
    public static final AnalyticsClient INSTANCE;
    public HashMap environment;

    static {
        AnalyticsClient analyticsClient = new AnalyticsClient();
        analyticsClient.environment = new HashMap();

        HashMap device = new HashMap();
        device.put("name", Build.MODEL);
        // Large and extra-large screen layouts are reported as tablets.
        device.put("type", (App.getApp().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone");
        analyticsClient.environment.put("device", device);

        HashMap os = new HashMap();
        os.put("name", "Android");
        os.put("version", Build.VERSION.RELEASE);
        analyticsClient.environment.put("os", os);

        analyticsClient.environment.put("timezone", TimeZone.getDefault().getID());

        App application = App.getApp();
        // Version info is loaded only when PlatformInfo has not cached it yet.
        if (TextUtils.isEmpty(PlatformInfo.versionName)) {
            PlatformInfo.loadVersionInfo(application);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(PlatformInfo.versionName);
        sb.append("_");
        sb.append(PlatformInfo.versionCode);

        // For example, versionName 1.2.0 and versionCode 15 give appVersion 1.2.0_15.
        analyticsClient.environment.put("appVersion", sb.toString());

        INSTANCE = analyticsClient;
    }

    public static void addClientInfo(HashMap map) {
        // Creates and stores a random id on first use, so every later call returns the same
        // clientId.
        String uuid = DeviceUtil.getUuid(App.getApp());

        map.put("clientId", uuid);
        map.put("serviceId", "YOUR_SERVICE_ID");
        // userId is added only when a non-empty snsId has been set; otherwise the key is absent.
        if (!TextUtils.isEmpty(DeviceUtil.snsId)) {
            map.put("userId", DeviceUtil.snsId);
        }
    }

    /**
     * client is changed in place and sent as "client". The push token falls back to the stored
     * value when the cached one is empty.
     */
    public final void sendEvent(HashMap event, HashMap client) {
        HashMap body = new HashMap();

        body.put("event", event);

        addClientInfo(client);

        PushSettings pushSettings = PushSettings.INSTANCE;
        if (TextUtils.isEmpty(pushSettings.pushToken)) {
            pushSettings.pushToken = pushSettings.prefs.getString("push.token", "");
        }

        client.put("pushToken", pushSettings.pushToken);

        body.put("client", client);
        body.put("environment", this.environment);

        // Starts one new thread per event; the caller returns at once and gets no result.
        new Thread(new EventUploadTask(this, new NetworkApi(), body, 2)).start();
    }

    /** The member's attributes with the client ids, posted to the user collect endpoint. */
    public final void sendUserInfo(HashMap attributes) {
        HashMap body = new HashMap();
        body.put("attributes", attributes);
        // Here the ids sit at the top level next to attributes, whereas sendEvent puts them inside
        // the client map.
        addClientInfo(body);
        new Thread(new EventUploadTask(this, new NetworkApi(), body, 3)).start();
    }
}
