/*
 * OkHttp callback with two roles selected by kind. With kind 0 the activity is a
 * QRScanner2Activity: a JSON reply containing a whitelist is saved to preferences, and its domain
 * and url lists are merged into internalDomains and internalUrls. A failed request, or a reply
 * that is not JSON, applies the saved copy instead. With any other kind the activity is a
 * QRScannerActivity, and the outcome is shown as a toast or an alert.
 */
package com.igaworks.adbrix.internal.scanner;

import android.app.Activity;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.calvirio.kr.QRScanner2Activity;
import com.calvirio.kr.QRScannerActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//화이트리스트 검출
public final class WhitelistCallback implements Callback {
    /**
     * Kind 0 pairs with QRScanner2Activity. Any other value pairs with QRScannerActivity and a
     * BarcodeResult payload.
     */
    public final int kind;
    public final Activity activity;
    public final Object payload;

    public WhitelistCallback(int kind, Activity activity, Object payload) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    /**
     * Expects the whitelist object to hold both a domain and a url array. Entries already present
     * are skipped, so applying the saved copy and then a fresh reply adds no duplicates.
     */
    public final void applyWhitelist(JSONObject json) {
        JSONObject whitelistObj = json.optJSONObject("whitelist");
        JSONArray domains = whitelistObj.optJSONArray("domain");
        JSONArray urls = whitelistObj.optJSONArray("url");

        for(int i=0; i<domains.length(); i++) {
            String domain = domains.optString(i);
            QRScanner2Activity act = (QRScanner2Activity)activity;
            if (!act.internalDomains.contains(domain)) {
                act.internalDomains.add(domain);
            }
        }
        for(int i=0; i<urls.length(); i++) {
            String url = urls.optString(i).replaceAll("http://", "")
                    .replaceAll("https://", "");
            QRScanner2Activity act = (QRScanner2Activity)activity;
            if (!act.internalUrls.contains(url)) {
                act.internalUrls.add(url);
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        switch (kind) {
            case 0: {
                QRScanner2Activity act = (QRScanner2Activity) activity;
                // Falls back to the whitelist last saved by onResponse. When none has been saved,
                // nothing is applied.
                String whitelist = act.prefs.getString("whitelist", null);
                if (whitelist != null) {
                    try {
                        JSONObject json = new JSONObject(whitelist);
                        if (json.has("whitelist")) {
                            applyWhitelist(json);
                        }
                    } catch (JSONException ignored) {
                    }
                }
                break;
            }
            default: {
                QRScannerActivity act = (QRScannerActivity) activity;
                act.displayToast("Failed to connect to server");
                act.qrReadFlag = true;
                break;
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        switch (kind) {
            case 0: {
                QRScanner2Activity act = (QRScanner2Activity) activity;
                // string() consumes the whole body, and the body can be read only once.
                String json = response.body().string();
                try {
                    JSONObject jo = new JSONObject(json);
                    // A JSON reply without a whitelist key is neither saved nor applied. The saved
                    // copy is not used in that case either.
                    if (jo.has("whitelist")) {
                        // The reply is saved before it is applied, so a later failed request can
                        // restore this list through onFailure.
                        act.prefs.edit().putString("whitelist", json).apply();
                        applyWhitelist(jo);
                    }
                } catch (JSONException e) {
                    // not the whitelist (an error page, say): the saved one serves, as when offline
                    onFailure(call, new IOException(e));
                }
                break;
            }
            default: {
                QRScannerActivity act = (QRScannerActivity) activity;
                String errMsg;
                // Any non-2xx status gets a fixed message. The body is closed unread to free the
                // connection.
                if (!response.isSuccessful()) {
                    errMsg = "server api error";
                    response.close();
                } else {
                    String responseBody = response.body().string();
                    try {
                        JSONObject jo = new JSONObject(responseBody);
                        String msg = jo.optString("message", "");
                        // A non-empty server message is shown as it is. {"message":""} or a
                        // missing field gives "Failed to connect to server".
                        if (msg.length() > 0) {
                            errMsg = msg;
                        } else {
                            errMsg = "Failed to connect to server";
                        }
                    } catch (JSONException ignored) {
                        // An unparsable body produces both this toast and the alert below.
                        act.displayToast("Failed to parse response");
                        errMsg = "Failed to parse response";
                    }
                }
                // Every path through this branch, including a successful reply, ends with this
                // alert carrying the scanned code's text.
                act.displayAlert(errMsg, ((BarcodeResult) payload).getText());
                break;
            }
        }
    }
}
