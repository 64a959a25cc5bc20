/*
 * Resumes a URL load that waits behind a dialog by calling the host's shouldOverrideUrlLoading
 * again with the stored WebView and URL. Code 0 does only that. Any other code first stores
 * allow.cellula as true.
 */
package com.igaworks.adbrix.internal.dialog;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.calvirio.kr.WebActivityClient;

public final class UrlLoadDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final WebActivityClient host;
    public final WebView webView;
    public final String url;

    public UrlLoadDialogListener(WebActivityClient host, WebView webView, String url, int action) {
        this.action = action;
        this.host = host;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                host.shouldOverrideUrlLoading(webView, url);
                break;
            default:
                dialog.dismiss();
                // The flag is written before the load is retried, so the host's next check can
                // read it. The dialog listeners that remove it undo this.
                host.activity.prefs.edit().putBoolean("allow.cellula", true).apply();
                host.shouldOverrideUrlLoading(webView, url);
        }
    }
}
