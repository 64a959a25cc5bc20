package com.igaworks.adbrix.internal.request;

import com.igaworks.adbrix.internal.storage.NetworkApi;
import com.calvirio.kr.App;

import java.util.HashMap;

/**
 * Posts one payload to the app's server on its own thread; kind 5 is the push status.
 */
public final class RequestTask implements Runnable {
    public final NetworkApi api;
    public final HashMap payload;
    public final String userId;
    public final int kind;

    public RequestTask(NetworkApi api, HashMap payload, String userId, int kind) {
        this.api = api;
        this.payload = payload;
        this.userId = userId;
        this.kind = kind;
    }

    /**
     * Runs on whichever thread starts it. A failure is only printed: the post is not retried and
     * the caller never learns of it.
     */
    @Override
    public final void run() {
        try {
            NetworkApi.postJson(App.getServerBase() + "/api/v1/user/push/status", payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
