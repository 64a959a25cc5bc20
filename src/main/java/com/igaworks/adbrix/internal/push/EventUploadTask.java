/*
 * Runnable that posts one JSON payload to a collect endpoint chosen by an integer type; it runs on
 * the new thread its callers start. The base URL is read from the server.cdp setting on each run,
 * and the type picks the path: 0 push-status from PushSettings, 1 exposure, 2 plain collect from
 * sendEvent, 3 user from sendUserInfo, and any other value inflow. The post runs synchronously on
 * that thread, and any exception ends the task silently.
 */
package com.igaworks.adbrix.internal.push;

import com.igaworks.adbrix.internal.storage.NetworkApi;
import com.calvirio.kr.App;
import com.calvirio.kr.R;

import java.util.HashMap;
import java.util.Map;

public final class EventUploadTask implements Runnable {
    public final AnalyticsClient client;
    public final int type;
    public final Map payload;
    public final NetworkApi networkApi;

    public EventUploadTask(AnalyticsClient client, NetworkApi networkApi, HashMap payload, int type) {
        this.type = type;
        this.client = client;
        this.networkApi = networkApi;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Map body = this.payload;
        // Only checks for null: a null client throws NullPointerException here, outside the try,
        // before any request is made.
        this.client.getClass();
        // Each task type posts the payload to its own collect endpoint; failures are ignored.
        switch (type) {
            case 0:
                try {
                    String url = App.setting("server.cdp", R.string.server_cdp).concat("/collect/user/push-status");
                    // postJson is static, so the instance is only checked for null; inside the
                    // try, a null networkApi is swallowed like any other failure.
                    networkApi.getClass();
                    NetworkApi.postJson(url, body);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1:
                try {
                    String url = App.setting("server.cdp", R.string.server_cdp).concat("/collect/exposure");
                    networkApi.getClass();
                    NetworkApi.postJson(url, body);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 2:
                try {
                    String url = App.setting("server.cdp", R.string.server_cdp).concat("/collect");
                    networkApi.getClass();
                    NetworkApi.postJson(url, body);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 3:
                try {
                    String url = App.setting("server.cdp", R.string.server_cdp).concat("/collect/user");
                    networkApi.getClass();
                    NetworkApi.postJson(url, body);
                    return;
                } catch (Exception e) {
                    return;
                }
            // Types 4, -1 and every other value outside 0 to 3 land here.
            default:
                try {
                    String url = App.setting("server.cdp", R.string.server_cdp).concat("/collect/inflow");
                    networkApi.getClass();
                    NetworkApi.postJson(url, body);
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }
}
