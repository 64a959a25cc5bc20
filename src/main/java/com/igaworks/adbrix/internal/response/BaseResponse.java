/*
 * Holds one HTTP API reply, made up of the status code, URL, raw body and request ID. It reads the
 * body's "result" number into resultCode as soon as it is built. isSuccess combines the two
 * values: the status must be 200 and the result must not be negative. Subclasses call parseBody to
 * parse the same body again for their own fields, and the describe methods format the reply for
 * logs. The logger comes from the Adbrix singleton at construction time.
 */
package com.igaworks.adbrix.internal.response;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.core.request.Request;
import com.igaworks.adbrix.internal.core.response.Response;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse implements Response {
    private final int statusCode;
    private final String url;
    private final String body;
    private final String requestId;
    public final Logger logger;
    private int resultCode;

    public BaseResponse(int statusCode, String url, String body, String requestId) {
        this.statusCode = statusCode;
        this.url = url;
        this.body = body;
        this.requestId = requestId;
        this.logger = Adbrix.getInstance().getLogger();

        // Runs before any subclass constructor body, so resultCode is already set when subclasses
        // parse their own fields.
        parseResult();
    }

    private void parseResult() {
        if (ObjectChecker.isEmpty(this.body)) {
            return;
        }

        JSONObject root = null;
        try {
            root = new SafeJSONObject(this.body);
        } catch (JSONException ignored) {}

        if (ObjectChecker.isEmpty(root)) {
            return;
        }

        // optInt gives 0 when "result" is missing or not numeric, and isSuccess treats 0 as
        // success.
        this.resultCode = root.optInt("result");
    }

    /**
     * Parses the body again on every call; on a JSONException it logs a warning and returns the
     * empty object created first.
     */
    public SafeJSONObject parseBody() {
        SafeJSONObject root = new SafeJSONObject();
        try {
            root = new SafeJSONObject(this.body);
        } catch (JSONException e) {
            Adbrix.getInstance().getLogger().w("BaseResponse", e);
        }
        return root;
    }

    public String getUrl() {
        return url;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public boolean isSuccess() {
        // Example: status 200 with result -1 gives false, 200 with no result field gives true, and
        // 500 gives false whatever the result.
        if(this.statusCode != 200) {
            return false;
        }
        return this.resultCode >= 0;
    }

    @Override
    public String toString() {
        return "API Response : "
                + statusCode
                + " (" + url
                + ") ID : " + requestId
                + "\n" + body;
    }

    public String describe(Request request) {
        return request.getTag()
                + " - API Response : "
                + statusCode
                + " (" + request.getUrl()
                + ") ID : " + requestId
                + "\n" + body;
    }

    public String describeAttempt(Request request, int attempt) {
        return request.getTag()
                + " - API/"
                + attempt
                + " Response : "
                + statusCode
                + " (" + request.getUrl()
                + ") ID : " + requestId
                + "\n" + body;
    }

}
