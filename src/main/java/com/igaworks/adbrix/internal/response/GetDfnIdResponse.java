/*
 * Pulls the "dfn_id" string out of the reply's "data" object; success means that ID was found.
 */
package com.igaworks.adbrix.internal.response;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.json.JsonUtils;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import org.json.JSONObject;

public class GetDfnIdResponse extends BaseResponse {
    private String dfnId;

    public GetDfnIdResponse(int statusCode, String url, String body, String requestId) {
        super(statusCode, url, body, requestId);

        JSONObject root = parseBody();
        if (ObjectChecker.isEmpty(root)) {
            Adbrix.getInstance().getLogger().d("GetDfnIdResponse", "root is null or empty");
            return;
        }

        // A missing or empty "data" leaves dfnId null, so isSuccess returns false.
        JSONObject data = root.optJSONObject("data");
        if (ObjectChecker.isEmpty(data)) {
            return;
        }
        // The null default keeps an absent ID as null rather than an empty string.
        this.dfnId = JsonUtils.toSafeJSONObject(data).optString("dfn_id", null);
    }

    public String getDfnId() {
        return dfnId;
    }

    @Override
    public boolean isSuccess() {
        // Ignores the status and result codes; only a non-empty ID counts.
        if (ObjectChecker.isNotEmpty(dfnId)) {
            return true;
        }
        return  false;
    }
}
