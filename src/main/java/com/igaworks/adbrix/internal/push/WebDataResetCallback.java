/*
 * When its value arrives, it persists the cookie store and deletes all WebStorage data and client
 * certificate choices. It then shows a short toast on the given activity and reloads the WebView
 * if one was supplied; the received value itself is ignored.
 */
package com.igaworks.adbrix.internal.push;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import com.calvirio.kr.WebActivity;

public final class WebDataResetCallback implements ValueCallback {
    public final CookieManager cookieManager;
    public final Context context;
    public final WebView webView;

    public WebDataResetCallback(CookieManager cookieManager, WebActivity webActivity, WebView webView) {
        this.cookieManager = cookieManager;
        this.context = webActivity;
        this.webView = webView;
    }

    @Override
    public final void onReceiveValue(Object removed) {
        this.cookieManager.flush();
        WebStorage.getInstance().deleteAllData();
        WebView.clearClientCertPreferences(null);
        Toast.makeText(this.context, "브라우저 전체 데이터 삭제 완료", Toast.LENGTH_SHORT).show();
        WebView webView = this.webView;
        // A null webView only skips the reload; the data is still cleared.
        if (webView != null) {
            webView.reload();
        }
    }
}
