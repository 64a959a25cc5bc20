/*
 * Runs one recommend POST on its own thread and leaves the raw answer in the caller's array. The
 * caller should join the thread before reading results[0].
 */
package sdk.message.core.internal.common;

import io.zalvitra.message.csap.utils.LoggerUtils;

import org.json.JSONObject;

/**
 * Posts the recommend request for at most `limit` goods; results[0] becomes the server's answer.
 */
public class RecommendThread extends Thread {
    private final String url;
    private final int limit;
    private final JSONObject json;
    private final String[] results;

    public RecommendThread(String url, int limit, JSONObject json, String[] results) {
        this.url = url;
        this.limit = limit;
        this.json = json;
        this.results = results;
    }

    @Override
    public void run() {
        try {
            // With url ending in "/rec" and limit 10, the request goes to ".../rec?limit=10". On
            // failure results[0] keeps whatever the caller put there.
            results[0] = NetworkClient.post(url + "?limit=" + limit, json.toString());
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(NetworkClient.TAG, "Error requesting recommended goods", e);
        }
    }
}
