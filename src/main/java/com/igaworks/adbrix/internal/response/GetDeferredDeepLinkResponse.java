/*
 * Reads a deferred deep-link reply, taking the "result" conversion code and the "deeplink" string,
 * and maps the code to a readable status text.
 */
package com.igaworks.adbrix.internal.response;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.util.ObjectChecker;

public class GetDeferredDeepLinkResponse extends BaseResponse {
    private int conversionResult;
    private String deeplink;

    public GetDeferredDeepLinkResponse(int statusCode, String url, String body, String requestId) {
        super(statusCode, url, body, requestId);

        SafeJSONObject root = parseBody();
        if (ObjectChecker.isEmpty(root)) {
            Adbrix.getInstance().getLogger().d("GetDeferredDeepLinkResponse", "root is null or empty");
            return;
        }

        // A missing "result" becomes -1. If the body was empty, the early return above leaves
        // conversionResult at 0 and deeplink null.
        this.conversionResult = root.optInt("result", -1);
        this.deeplink = root.optString("deeplink", null);

    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getConversionStatus() {
        // Codes -1 to 3 each have a fixed text; any other value, such as 7, gives "unknown".
        switch (conversionResult) {
            case -1:
                return "no conversion";
            case 0:
                return "processed";
            case 1:
                return "organic";
            case 2:
                return "tracking link settings are incorrect";
            case 3:
                return "organic (nCPI processing)";
            default:
                break;
        }
        return "unknown";
    }

    public int getConversionResult() {
        return conversionResult;
    }

    @Override
    public boolean isSuccess() {
        // Success depends only on a non-empty deeplink; the status code and result code play no
        // part here.
        if (ObjectChecker.isNotEmpty(deeplink)) {
            return true;
        }
        return false;
    }
}
