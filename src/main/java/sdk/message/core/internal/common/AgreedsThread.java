/*
 * Runs one blocking POST of the JSON body off the caller's thread and returns the reply through a
 * one-slot array shared with the caller. The caller must wait for the thread, for example with
 * join, before reading results[0]. If the call fails, that slot keeps its earlier value.
 */
package sdk.message.core.internal.common;

import io.zalvitra.message.csap.utils.LoggerUtils;

import org.json.JSONObject;

/**
 * Posts the push-consent lookup; results[0] becomes the server's answer.
 */
public class AgreedsThread extends Thread {
    private final String url;
    private final JSONObject json;
    /**
     * Shared with the caller; only slot 0 is written.
     */
    private final String[] results;

    public AgreedsThread(String url, JSONObject json, String[] results) {
        this.url = url;
        this.json = json;
        this.results = results;
    }

    @Override
    public void run() {
        try {
            results[0] = NetworkClient.post(url, json.toString());
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(NetworkClient.TAG, "Error requesting the push consent", e);
        }
    }
}
