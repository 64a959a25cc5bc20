/*
 * Navigation handler for popup WebViews created by ActivityChromeClient. Each URL is passed to the
 * activity's openTab, and returning true keeps the popup from loading it itself.
 */
package com.igaworks.adbrix.internal.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PopupWebViewClient extends WebViewClient {
    public final ActivityChromeClient chromeClient;

    public PopupWebViewClient(ActivityChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        chromeClient.activity.openTab(url);
        return true;
    }
}
