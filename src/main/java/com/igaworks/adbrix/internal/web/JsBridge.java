/*
 * Bridge between the page's script and native code. Calls marked @JavascriptInterface arrive on a
 * WebView background thread, so postMessage moves its message to the main thread before handling
 * it. sendPushState writes the push settings back into the page. requestPushSetting shows a toast
 * and schedules a follow-up. saveImageFromUrl stores an image from a data URL or a remote URL.
 */
package com.igaworks.adbrix.internal.web;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.igaworks.adbrix.internal.callback.DelayedCallback;
import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.loader.ImageSaveTask;
import com.igaworks.adbrix.internal.push.PushSettings;
import com.igaworks.adbrix.internal.task.TaskRunnable;
import com.calvirio.kr.App;
import com.calvirio.kr.WebActivity;
import com.calvirio.kr.common.CrashlyticsManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// JS 브릿지 함수 보유
public final class JsBridge {
    /**
     * Every instance method except postMessage reads this field, so it must be non-null before
     * they run.
     */
    public WebActivity activity;

    // JSON 의 각 키와 값을 전달
    public static void storeValues(JSONObject object) {
        // Each top-level key and value is copied as a custom value through CrashlyticsManager. A
        // JSONException ends the loop, and keys copied before it stay set.
        try {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                CrashlyticsManager.getInstance().setCustomValue(key, object.get(key));
            }
        } catch (JSONException ignored) {
        }
    }

    public final void sendPushState() {
        String installationsId = App.getApp().getInstallationsId();
        PushSettings pushSettings = PushSettings.INSTANCE;
        // Builds a call such as setPushState('id',true,true,false,false,true). The installation ID
        // is quoted as a string, and each setting becomes a boolean literal.
        String script = "javascript:setPushState('" + installationsId + "'," + pushSettings.isPushEnabled() + ","
                + pushSettings.isPushEnabled() + "," + pushSettings.isAdvPushEnabled() + ","
                + pushSettings.isNightPushEnabled() + "," + pushSettings.isPushEnabled() + ")";
        this.activity.getWebView().evaluateJavascript(script, null);
    }

    public final void requestPushSetting() {
        Toast.makeText(this.activity,
                "\ub2e8\ubc00\uae30 \uc571 \ud478\uc2dc \uc218\uc2e0 \uc124\uc815\uc744 ON \ud574\uc8fc\uc138\uc694. ",
                Toast.LENGTH_LONG).show();
        // The new Handler uses the calling thread's looper. DelayedCallback with code 17 runs
        // there 1.5 s after the toast.
        new Handler().postDelayed(new DelayedCallback(this, 17), 1500L);
    }

    @JavascriptInterface
    public void postMessage(final String message) {
        // Posts to the main looper because this method is called off the UI thread.
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(17, this, message));
    }

    public final void saveImageFromUrl(final String url) {
        final JsBridgeRunnable successToast = new JsBridgeRunnable(this, 1);
        final JsBridgeRunnable failureToast = new JsBridgeRunnable(this, 2);
        // For a data URL, everything after the first comma is decoded as Base64:
        // data:image/png;base64,XYZ decodes XYZ.
        if (url.startsWith("data:image")) {
            try {
                byte[] bytes = Base64.decode(url.substring(url.indexOf(",") + 1), Base64.DEFAULT);
                PlatformInfo.saveBitmap(this.activity, BitmapFactory.decodeByteArray(bytes, 0, bytes.length), successToast, failureToast);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                failureToast.run();
                return;
            }
        }
        // Other URLs are loaded on a new thread by ImageSaveTask, which receives both runnables.
        new Thread(new ImageSaveTask(url, this.activity, successToast, failureToast, 1)).start();
    }

    @JavascriptInterface
    public void setScrollable(boolean isScrollable) {
        this.activity.isWebViewScrolling = isScrollable;
    }
}
