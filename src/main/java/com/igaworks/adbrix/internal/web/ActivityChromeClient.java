/*
 * WebChromeClient for the activity's WebView. It answers page requests for a new window with a
 * popup WebView whose navigations become tabs in the activity, and it tells the activity when a
 * window closes. It shows JavaScript alert and confirm as non-cancelable native dialogs, which
 * JsDialogListener resolves.
 */
package com.igaworks.adbrix.internal.web;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calvirio.kr.WebActivity;
import com.igaworks.adbrix.internal.dialog.JsDialogListener;

public final class ActivityChromeClient extends WebChromeClient {
    public final WebActivity activity;

    public ActivityChromeClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // The default handling runs first, and then the activity's webViewRemove is called.
        activity.webViewRemove();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        WebView newWebView = new WebView(view.getContext());
        WebSettings webSettings = newWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The popup may run JavaScript but cannot open further windows on its own.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);
        newWebView.setWebViewClient(activity.getWebViewClient());
        // Each URL the popup would load is passed to PopupWebViewClient, which opens it as a tab
        // instead.
        newWebView.setWebViewClient(new PopupWebViewClient(this));
        // The new WebView must be placed in the WebViewTransport from resultMsg and the message
        // sent. Returning true then reports that a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Dialog dialog = new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new JsDialogListener(result, 0))
                .setCancelable(false)
                .create();
        // With both cancel paths off, the dialog closes through its button, which resolves the
        // JsResult the page is waiting on.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Uses activity.mContext, whereas onJsAlert uses the view's context.
        Dialog dialog = new AlertDialog.Builder(activity.mContext)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new JsDialogListener(result, 2))
                .setNegativeButton(android.R.string.cancel, new JsDialogListener(result, 1))
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return true;
    }
}
