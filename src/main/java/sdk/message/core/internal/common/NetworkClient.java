/*
 * Sends the SDK's JSON requests over one shared OkHttp client and reads the answers. post does the
 * blocking exchange and throws on a transport error or a non-2xx HTTP code. status reads the
 * answer's "status" number. sendJson and the two log senders only log failures. requestAgreeds and
 * requestRecommendGoods turn each answer into exactly one success or failure callback. Every
 * public method blocks in post, so it has to run off the main thread.
 */
package sdk.message.core.internal.common;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.zalvitra.message.csap.common.interfaces.ResultAgreeds;
import io.zalvitra.message.csap.common.interfaces.ResultGoods;
import io.zalvitra.message.csap.models.Agreeds;
import io.zalvitra.message.csap.models.Goods;
import io.zalvitra.message.csap.utils.LoggerUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts the SDK's requests as JSON. Answers carry a "status" (200 when the server took the
 * request). Callers run on the SDK's executor, so every call here blocks until answered.
 */
public class NetworkClient {
    public static final String TAG = LoggerUtils.tagFor(NetworkClient.class);
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public final Context context;

    public NetworkClient(Context context) {
        // Only the application context is kept, so a client that outlives a screen does not hold
        // that activity.
        this.context = context.getApplicationContext();
    }

    /** Posts a JSON body and returns the answer; throws when the exchange fails. */
    static String post(String url, String body) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(body, JSON)).build();
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the status check so the exception text carries the server's
            // answer. The try-with-resources closes the response on both paths.
            String answer = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url + ": " + answer);
            }
            return answer;
        }
    }

    static int status(JsonObject answer) {
        // A missing "status" reads as 0, which every caller treats as a refusal. A non-numeric
        // value throws, and the callers' catch blocks handle that.
        return answer.has("status") ? answer.get("status").getAsInt() : 0;
    }

    /** An event from a screen: sent as any other log. */
    public void sendActivityLog(Activity activity, String url, JSONObject json) {
        sendJson(url, json.toString());
    }

    public void sendLog(String url, JSONObject json) {
        sendJson(url, json.toString());
    }

    public void sendJson(String url, String json) {
        try {
            // An answer that is not a JSON object throws here and ends up in the catch below, like
            // a network error.
            JsonObject answer = JsonParser.parseString(post(url, json)).getAsJsonObject();
            if (status(answer) != 200) {
                LoggerUtils.warn(TAG, "The server refused the log sent to " + url + ": " + answer);
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, so a log that fails to send is dropped.
            LoggerUtils.errorWithThrowable(TAG, "Error sending the log to " + url, e);
        }
    }

    public void requestAgreeds(String url, JSONObject json, ResultAgreeds result) {
        try {
            JsonObject answer = JsonParser.parseString(post(url, json.toString())).getAsJsonObject();
            // Success needs both conditions. For example, {"status":200} with no "agreeds" goes to
            // onFailed with the whole answer.
            if (status(answer) == 200 && answer.has("agreeds")) {
                result.onSuccess(new Gson().fromJson(answer.get("agreeds"), Agreeds.class));
            } else {
                result.onFailed(answer.toString());
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null" rather than passing null to
            // the callback.
            result.onFailed(String.valueOf(e.getMessage()));
        }
    }

    /** The goods of the first recommend campaign in the answer. */
    public void requestRecommendGoods(String url, JSONObject json, ResultGoods result) {
        try {
            JsonObject answer = JsonParser.parseString(post(url, json.toString())).getAsJsonObject();
            if (status(answer) == 200 && answer.has("recommendCampaignMsg")) {
                JsonArray campaigns = answer.getAsJsonArray("recommendCampaignMsg");
                // Only the first campaign's goodsList is read. An empty campaign array throws here
                // and is reported through onFailed below.
                List<Goods> goods = new Gson().fromJson(campaigns.get(0).getAsJsonObject().getAsJsonArray("goodsList"),
                        new TypeToken<List<Goods>>(){}.getType());
                result.onSuccess(goods);
            } else {
                result.onFailed(answer.toString());
            }
        } catch (Exception e) {
            result.onFailed(String.valueOf(e.getMessage()));
        }
    }
}
