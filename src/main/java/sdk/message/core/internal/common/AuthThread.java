/*
 * Runs the authentication POST on its own thread and reports the outcome through a one-slot
 * boolean array shared with the caller. The caller must wait for the thread before reading
 * result[0].
 */
package sdk.message.core.internal.common;

import com.google.gson.JsonParser;

import io.zalvitra.message.csap.utils.LoggerUtils;

import org.json.JSONObject;

/**
 * Posts the authentication request; result[0] becomes true when the server accepts the key.
 */
public class AuthThread extends Thread {
    private final String url;
    private final JSONObject json;
    private final boolean[] result;

    public AuthThread(String url, JSONObject json, boolean[] result) {
        this.url = url;
        this.json = json;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            String answer = NetworkClient.post(url, json.toString());
            // Only a status of 200 sets true, and any other status sets false. A network or JSON
            // parse failure is caught below and leaves result[0] untouched, so a caller that
            // starts it at false reads that as a rejection.
            result[0] = NetworkClient.status(JsonParser.parseString(answer).getAsJsonObject()) == 200;
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(NetworkClient.TAG, "Error authenticating the service key", e);
        }
    }
}
