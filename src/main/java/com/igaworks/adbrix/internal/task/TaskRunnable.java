/*
 * Runs one of several deferred actions on the main application's screens, chosen by the integer
 * task id given at construction. Id 17 decodes a "callnativefunction:" message from the embedded
 * web page into JSON and dispatches on its "funcname" field. That field drives the user identity,
 * crash reporting, push settings, analytics upload, review prompt, image saving and location
 * permission code. Id 18 shows a message dialog over the QR scanner screen, and id 19 evaluates a
 * JavaScript string in a web screen's WebView. The argument and target fields carry the per-task
 * input and receiver, and each branch casts them to the type it expects.
 */
package com.igaworks.adbrix.internal.task;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.igaworks.adbrix.internal.permission.ActionCallback;
import com.igaworks.adbrix.internal.web.JsBridge;
import com.igaworks.adbrix.internal.web.JsBridgeRunnable;
import com.igaworks.adbrix.internal.storage.NetworkApi;
import com.igaworks.adbrix.internal.permission.PermissionRequest;
import com.calvirio.kr.util.VKUtil;
import com.igaworks.adbrix.internal.data.PreferenceProvider;
import com.igaworks.adbrix.internal.scanner.CancelListener;
import com.igaworks.adbrix.internal.scanner.ConfirmListener;
import com.igaworks.adbrix.internal.push.AnalyticsClient;
import com.igaworks.adbrix.internal.push.DeviceUtil;
import com.igaworks.adbrix.internal.push.EventUploadTask;
import com.igaworks.adbrix.internal.push.PushSettings;
import com.calvirio.kr.App;
import com.calvirio.kr.QRScannerActivity;
import com.calvirio.kr.WebActivity;
import com.calvirio.kr.common.CrashlyticsManager;
import com.calvirio.kr.common.VKLocationManager;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable whose behaviour is fixed by taskId; run() reads target and argument only inside the
 * branch that matches, so an instance built with a target of the wrong type fails with
 * ClassCastException when it runs, not when it is created.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); only 17, 18 and 19 do anything, and any other value falls
     * through to the empty default case.
     */
    public final int taskId;
    /**
     * Per-task input: the raw bridge message for 17, the dialog text for 18 and the script source
     * for 19; it is the only non-final field.
     */
    public Object argument;
    /**
     * Receiver of the task: a JsBridge for 17, a QRScannerActivity for 18 and a WebActivity for
     * 19.
     */
    public final Object target;

    /**
     * Overload with the id last; it stores the same three fields as the other constructor, so
     * callers can pick either argument order.
     */
    public TaskRunnable(Object argument, Object target, int taskId) {
        this.taskId = taskId;
        this.argument = argument;
        this.target = target;
    }

    /**
     * Overload with the id first; the two constructors differ only in parameter order, which is
     * how the compiler tells them apart.
     */
    public TaskRunnable(int taskId, Object target, Object argument) {
        this.taskId = taskId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 17: {
                // The bridge gives access to the hosting activity and to helpers that reply to the
                // page, such as sendPushState.
                JsBridge jsBridge = (JsBridge)target;
                String funcParam = (String)argument;

                // Replace the callnativefunction function name.
                String paramJSONStr = funcParam.replace("callnativefunction:","");

                // Turns "%20" into "+", which URLDecoder below turns into a space; any literal "+"
                // already in the message is also decoded as a space.
                paramJSONStr = paramJSONStr.replaceAll("%20", "+");
                // In a replaceAll replacement string the backslash escapes the next character, so
                // "\\%21" inserts "%21"; URLDecoder then turns it back into "!". The same holds
                // for the quote, the parentheses and the tilde on the next lines.
                paramJSONStr = paramJSONStr.replaceAll("!", "\\%21");
                paramJSONStr = paramJSONStr.replaceAll("'", "\\%27");
                paramJSONStr = paramJSONStr.replaceAll("\\(", "\\%28");
                paramJSONStr = paramJSONStr.replaceAll("\\)", "\\%29");
                paramJSONStr = paramJSONStr.replaceAll("~", "\\%7E");

                try {
                    // A malformed percent sequence makes decode throw; the empty catch keeps the
                    // partly rewritten string and still tries to parse it as JSON.
                    paramJSONStr = URLDecoder.decode(paramJSONStr, StandardCharsets.UTF_8.name());
                }
                catch(Exception decodeException)
                {}

                // Any JSONException not caught by an inner block, for example text that isn't a
                // JSON object or a missing "funcname", ends here and the message is dropped
                // without feedback to the page.
                try {
                    // Construct JSONObject from String.
                    JSONObject jsonObj = new JSONObject(paramJSONStr);

                    // Retrieve the function name.
                    String functionName = jsonObj.getString("funcname");

                    // Names are matched with equalsIgnoreCase in this else-if chain, so "domready"
                    // and "DOMREADY" both take the first branch, and an unknown name matches none
                    // and does nothing.
                    if(!TextUtils.isEmpty(functionName))
                    {
                        if(functionName.equalsIgnoreCase("domReady"))
                        {
                            jsBridge.activity.closeSplash();
                        }
                        else if(functionName.equalsIgnoreCase("signInComplete"))
                        {
                            try
                            {
                                // A missing "userId" throws and is swallowed, so the stored id and
                                // push settings stay unchanged, but the login channel below is
                                // still written.
                                String snsId = jsonObj.getString("userId");
                                if(!TextUtils.isEmpty(snsId))
                                {
                                    DeviceUtil.snsId = snsId;
                                    // Push settings are synced only after a new non-empty id is
                                    // set; setUserInfo sets the same id without this sync.
                                    PushSettings.INSTANCE.syncPushSettings();
                                }
                            }
                            catch(JSONException snsIdException)
                            {
                            }

                            SharedPreferences.Editor editor = PreferenceProvider.getPreferences(App.getApp()).edit();

                            // Defaults to an empty string, so a sign-in without "loginChannel"
                            // overwrites any earlier channel with "" instead of keeping it.
                            String channel = "";
                            try
                            {
                                String loginChannel = jsonObj.getString("loginChannel");
                                channel = TextUtils.isEmpty(loginChannel) ? "" : loginChannel;
                            }
                            catch (JSONException e)
                            {
                            }
                            editor.putString("latestLoginChannel",channel);
                            // apply() writes the preference asynchronously, so run() returns
                            // before the write reaches disk.
                            editor.apply();
                        }
                        else if(functionName.equalsIgnoreCase("setUserInfo"))
                        {
                            try
                            {
                                String snsId = jsonObj.getString("userId");
                                if(!TextUtils.isEmpty(snsId))
                                {
                                    DeviceUtil.snsId = snsId;
                                }
                            }
                            catch(JSONException snsIdException)
                            {

                            }

                        }
                        else if(functionName.equalsIgnoreCase("signUpComplete"))
                        {
                            try
                            {
                                String snsId = jsonObj.getString("userId");
                                if(!TextUtils.isEmpty(snsId))
                                {
                                    DeviceUtil.snsId = snsId;
                                    PushSettings.INSTANCE.syncPushSettings();
                                }
                            }
                            catch(JSONException snsIdException)
                            {

                            }
                        }
                        else if(functionName.equalsIgnoreCase("logOut"))
                        {
                            // Clearing the id also closes the storeReview branch, which requires a
                            // non-empty id.
                            DeviceUtil.snsId = null;
                        }
                        else if(functionName.equalsIgnoreCase("setUserID"))
                        {
                            // 사용자 영구 식별 값을 지정
                             String userId = null;

                             try
                             {
                                 // The key here is spelled "userID", unlike the "userId" read by
                                 // the sign-in, sign-up and user-info branches.
                                 userId = jsonObj.getString("userID");

                                 if(!TextUtils.isEmpty(userId))
                                 {
                                     FirebaseCrashlytics.getInstance().setUserId(userId);

                                 }

                             }
                             catch (JSONException e)
                            {
                            }

                        }
                        else if(functionName.equalsIgnoreCase("setUserCustomValue"))
                        {
                            try
                            {
                                String key = jsonObj.getString("key");
                                // get() throws when "value" is absent, so a call without it sets
                                // nothing; the value is passed on in whatever JSON type it has,
                                // such as string, number, boolean, or nested object or array.
                                Object value = jsonObj.get("value");

                                if(!TextUtils.isEmpty(key))
                                {
                                    CrashlyticsManager.getInstance().setCustomValue(key, value);
                                }

                            }
                            catch (JSONException e)
                            {
                            }

                        }
                        else if(functionName.equalsIgnoreCase("setUserCustomValues"))
                        {
                            try
                            {
                                // The "values" entry must be a JSON object; any other type, or its
                                // absence, throws and nothing is stored.
                                JSONObject params = jsonObj.getJSONObject("values");

                                JsBridge.storeValues(params);

                            }
                            catch (JSONException e)
                            {
                            }
                        }
                        else if(functionName.equalsIgnoreCase("sendCrashlyticsLog"))
                        {
                            // 디버깅용 메시지 로그
                             String message = null;
                             try
                             {
                                 message = jsonObj.getString("message");
                                 if(!TextUtils.isEmpty(message))
                                 {
                                     FirebaseCrashlytics.getInstance().log(message);
                                 }
                             }
                             catch (JSONException e)
                             {
                             }

                        }
                        else if(functionName.equalsIgnoreCase("sendCrashlyticsError"))
                        {
                            // 비치명적(non-fatal) 오류를 기록
                             String domain = null;
                             int code = 0;

                             try
                             {
                                 domain = jsonObj.getString("domain");
                                 // Both "domain" and "code" are required, and "code" must be
                                 // numeric; if either fails, the outer catch skips the report.
                                 code = jsonObj.getInt("code");

                                 try
                                 {

                                     // "userInfo" is optional; a missing or non-object value is
                                     // swallowed here so the error below is still recorded.
                                     JSONObject params = jsonObj.getJSONObject("userInfo");
                                     JsBridge.storeValues(params);

                                 }
                                 catch (JSONException e)
                                 {

                                 }

                                 // Example: domain "net" and code 404 give the message "domain:
                                 // net code: 404", recorded as a non-fatal exception.
                                 String message = "domain: " + domain + " code: " + code;
                                 Exception exception = new Exception(message);
                                 FirebaseCrashlytics.getInstance().recordException(exception);

                             }
                             catch (JSONException e)
                             {

                             }
                        }
                        else if(functionName.equalsIgnoreCase("getPushState"))
                        {
                             jsBridge.sendPushState();
                        }
                        else if(functionName.equalsIgnoreCase("setPushEnable"))
                        {

                            // When notifications are off at device level, the page only gets a
                            // request to open the system setting, and its "enable" flag is
                            // ignored.
                            if(!PushSettings.isDevicePushEnabled())
                            {
                               jsBridge.requestPushSetting();

                            }
                            else
                            {
                                try
                                {
                                    if(jsonObj.getBoolean("enable"))
                                    {
                                        // Turning push on sets the ad-notification-denied flag
                                        // only when ad push is still off, so a user who had ad
                                        // push on keeps it as it was.
                                        PushSettings.INSTANCE.setPushEnabled(true);
                                        if(!PushSettings.INSTANCE.isAdvPushEnabled())
                                        {
                                            DeviceUtil.setAdNotificationDenied(true);
                                        }
                                    }
                                    else
                                    {
                                        // Turning push off first clears the ad and night
                                        // sub-settings, then the main switch, so no sub-setting
                                        // stays on under a disabled master switch.
                                        PushSettings.INSTANCE.setAdvPush(false);
                                        PushSettings.INSTANCE.setNightPush(false);
                                        PushSettings.INSTANCE.setPushEnabled(false);
                                        DeviceUtil.setAdNotificationDenied(false);
                                    }

                                    // Runs after either branch so the page sees the new state; a
                                    // missing "enable" throws before any change and no state is
                                    // sent.
                                    jsBridge.sendPushState();
                                }
                                catch (JSONException e)
                                {

                                }

                            }

                        }
                        else if(functionName.equalsIgnoreCase("setPushAdEnable"))
                        {
                            try
                            {
                                if(!PushSettings.isDevicePushEnabled())
                                {
                                   jsBridge.requestPushSetting();
                                }
                                else
                                {

                                    if(jsonObj.getBoolean("enable"))
                                    {
                                        // Ad push can only be switched on while the main push
                                        // switch is on; otherwise a toast asks the user to turn it
                                        // on and nothing changes.
                                        if(PushSettings.INSTANCE.isPushEnabled())
                                        {
                                            PushSettings.INSTANCE.setAdvPush(true);
                                           jsBridge.sendPushState();
                                            // The denied flag is set opposite to the ad push
                                            // choice: false when ad push is enabled, true in the
                                            // disable branch below.
                                            DeviceUtil.setAdNotificationDenied(false);
                                        }
                                        else
                                        {
                                            Toast.makeText(jsBridge.activity,"앱 푸시 설정을 ON 해주세요",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else
                                    {
                                        PushSettings.INSTANCE.setAdvPush(false);
                                       jsBridge.sendPushState();
                                        // Disabling ad push never depends on the main switch, so
                                        // it always succeeds once device push is on.
                                        DeviceUtil.setAdNotificationDenied(true);
                                    }

                                }

                            }
                            catch (JSONException e)
                            {

                            }
                        }
                        else if(functionName.equalsIgnoreCase("setPushNightEnable"))
                        {
                            try
                            {
                                if(!PushSettings.isDevicePushEnabled())
                                {
                                    jsBridge.requestPushSetting();
                                }
                                else
                                {
                                    if(jsonObj.getBoolean("enable"))
                                    {
                                        // Same rule as ad push: night push is enabled only under
                                        // the main push switch, but it has no ad-notification flag
                                        // to update.
                                        if(PushSettings.INSTANCE.isPushEnabled())
                                        {
                                            PushSettings.INSTANCE.setNightPush(true);
                                            jsBridge.sendPushState();
                                        }
                                        else
                                        {
                                            Toast.makeText(jsBridge.activity,"앱 푸시 설정을 ON 해주세요",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else
                                    {
                                        PushSettings.INSTANCE.setNightPush(false);
                                        jsBridge.sendPushState();
                                    }

                                }
                            }
                            catch (JSONException e)
                            {

                            }
                        }
                        else if(functionName.equalsIgnoreCase("sendFeedbackEvent"))
                        {
                            try
                            {
                                JSONObject params = jsonObj.getJSONObject("data");
                                // "data" must hold both a "client" and an "event" object; if
                                // either is missing, nothing is sent.
                                JSONObject client  = params.getJSONObject("client");
                                JSONObject event  = params.getJSONObject("event");

                                // Both objects are converted to maps, and the event map is passed
                                // first, the client map second.
                                AnalyticsClient.INSTANCE.sendEvent(VKUtil.jsonObjectToMap(event),VKUtil.jsonObjectToMap(client));
                            }
                            catch (JSONException e)
                            {

                            }

                            // '이벤트' 수집
                        }
                        else if(functionName.equalsIgnoreCase("sendFeedbackUserInfo"))
                        {
                            try
                            {
                                JSONObject attr = jsonObj.getJSONObject("attributes");

                                AnalyticsClient analClient  = AnalyticsClient.INSTANCE;

                                HashMap<String,Object> attributes = VKUtil.jsonObjectToMap(attr);

                                // The attributes are nested under the key "attributes";
                                // addClientInfo is then given the same map before the upload task
                                // gets it.
                                HashMap<String,Object> map = new HashMap<>();

                                map.put("attributes",attributes);
                                AnalyticsClient.addClientInfo(map);

                                // Each call starts a new thread for the upload task, so run()
                                // returns without waiting for it; the trailing 3 is passed through
                                // to EventUploadTask unchanged.
                                new Thread(new EventUploadTask(analClient, new NetworkApi(), map , 3)).start();


                            }
                            catch (JSONException e)
                            {

                            }
                        }
                        else if(functionName.equalsIgnoreCase("storeReview"))
                        {
                            // 리뷰 모달 노출

                            if(!TextUtils.isEmpty(DeviceUtil.snsId)) {
                                // A missing timestamp reads as 0, so a user who never had a review
                                // prompt passes the time check below.
                                long lastReviewTime = PreferenceProvider.getPreferences(App.getApp()).getLong("last_review_time", 0);
                                // The limit is 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 =
                                // 2,592,000,000. With a stored time 10 days ago the difference is
                                // about 864,000,000 and no prompt is scheduled.
                                if (System.currentTimeMillis() - lastReviewTime > 30L * 24 * 60 * 60 * 1000) {
                                    try {
                                        // The no-argument Handler binds to the current thread's
                                        // Looper and throws if that thread has none; the catch
                                        // below logs this instead of crashing.
                                        Handler handler = new Handler();
                                        // The review task runs one second later on the same
                                        // Looper; this branch only reads the last review time and
                                        // never writes it.
                                        handler.postDelayed(
                                                new JsBridgeRunnable(jsBridge, 0),
                                                1000
                                        );
                                    } catch(Exception e) {
                                        Log.v("!@#", "review Error: " + e.getMessage());
                                    }
                                }
                            }
                        }
                        else if(functionName.equalsIgnoreCase("onShowLayerPopup"))
                        {
                            // The flag is set only from these two page calls, so it stays true
                            // until the page reports the popup closed.
                            jsBridge.activity.onLayerPopup = Boolean.valueOf(true);
                        }
                        else if(functionName.equalsIgnoreCase("onClosedLayerPopup"))
                        {
                            jsBridge.activity.onLayerPopup = Boolean.valueOf(false);
                        }
                        else if (functionName.equalsIgnoreCase("imageDownload")) {
                            try {
                                // A missing "imageUrl" throws and ends in the catch below, which
                                // shows an error toast; only an empty or whitespace-only URL
                                // reaches the check that follows.
                                String imageUrl = jsonObj.getString("imageUrl");

                                //이미지 경로가 없으면 경고 처리
                                if (imageUrl.trim().isEmpty()) {
                                    Toast.makeText(jsBridge.activity, "이미지 URL이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();

                                //이미지 경로가 있지만, 일단 권한 체크, 또는 안드로이드 최신 버전
                                } else {

                                    //안드로이드 10(Q) 이상이면 저장. 권한 체크 없음.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        jsBridge.saveImageFromUrl(imageUrl);

                                        //안드로이드 10 이전에는 권한 체크 후 저장.
                                    } else {
                                        // Below API level 29, saving needs the storage write
                                        // permission, requested at run time.
                                        String[] permissions = new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        };
                                        // The callback keeps the bridge and URL so the save can
                                        // run after the permission is granted; the trailing 0 is
                                        // passed through unchanged.
                                        ActionCallback successTask = new ActionCallback(jsBridge, imageUrl, 0);
                                        //권한 허용 후 실행한다.
                                        PermissionRequest permissionRequest = new PermissionRequest();
                                        // The listener, denied message and permission list are all
                                        // set before request() is called, since the request is
                                        // built from these fields.
                                        permissionRequest.listener = successTask;
                                        permissionRequest.deniedMessage = "갤러리에 저장하려면 권한이 필요합니다.\n[설정] > [권한]에서 허용해주세요.";
                                        permissionRequest.permissions = permissions;
                                        // Returns once the request is issued; the save itself
                                        // happens only through the callback.
                                        permissionRequest.request();
                                    } //else

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast
                                    .makeText(jsBridge.activity, "이미지 정보를 가져올 수 없습니다.", Toast.LENGTH_SHORT)
                                    .show();
                            }
                        }
                        else if(functionName.equalsIgnoreCase("requestLocationPermission"))
                        {
                            VKLocationManager locationManager = VKLocationManager.getInstance(jsBridge.activity);

                            // Nothing happens when location permission is already granted, and the
                            // reload flag keeps its previous value.
                            if (!locationManager.checkLocationPermission())
                            {
                                // Reset first so a message without "reloadWebView" leaves the flag
                                // false, not holding a value from an earlier request.
                                jsBridge.activity.needReloadWebView = false;
                                // 허용 안되었을 경우 요청
                                try
                                {
                                    jsBridge.activity.needReloadWebView = jsonObj.getBoolean("reloadWebView");
                                }
                                catch (JSONException reloadWebViewException)
                                {

                                }

                                // Runs whether or not "reloadWebView" could be read.
                                locationManager.requestPermission();
                            }
                        }
                        else if (functionName.equalsIgnoreCase("handleCampaignDelegator")) {
                            try {
                                JSONObject data = jsonObj.getJSONObject("data");
                                // getJSONObject throws when "data" is missing or isn't an object,
                                // so an empty object {} is the case that reaches the else branch.
                                if (data != null && data.length() != 0) {
                                    // The device UUID is added to the payload, which is then only
                                    // written to the debug log.
                                    data.put("deviceId",DeviceUtil.getUuid(App.getApp()));
                                    // WebActivity has no runJavaScript: plain path
                                    Log.d("WEBFUNC", "handleCampaignDelegator " + data);
                                } else {
                                    Log.d("WEBFUNC", "handleCampaignDelegator data is null or empty");
                                }
                            } catch (JSONException e) {

                            }
                        }
                        else if (functionName.equalsIgnoreCase("checkMockLocation"))
                        {
                            // funcname is always there, so no data leaves one key
                            if (jsonObj.length() <= 1)
                            {
                                Log.d("WEBFUNC", "checkMockLocation data is null or empty");
                            }
                            else
                            {
                                // Dropping "funcname" leaves only the payload keys in the logged
                                // object, e.g. {"apps":[]} from the example above.
                                jsonObj.remove("funcname");
                                // WebActivity has no checkMockLocationApps: plain path
                                Log.d("WEBFUNC", "checkMockLocation " + jsonObj);
                            }
                        }
                    }
                }
                catch (JSONException jsonException)
                {
                }
                break;
            }

            case 18: {
                // The target must be the QR scanner screen, since the dialog needs that activity
                // as its context.
                QRScannerActivity qrScannerActivity = (QRScannerActivity)target;

                // Shows the argument text as the message; confirming and cancelling each go to a
                // listener given this runnable and the value 1, so both paths end in those
                // listeners.
                new AlertDialog.Builder(qrScannerActivity)
                        .setMessage((String) argument)
                        .setPositiveButton("확인", new ConfirmListener(this, 1))
                        .setOnCancelListener(new CancelListener(this, 1))
                        .create()
                        .show();
                // Exits the switch so the dialog branch doesn't fall into the JavaScript branch.
                break;
            }
            case 19: {
                // The target must be the web screen whose WebView runs the script.
                WebActivity webActivity = (WebActivity)target;

                String functionCall = (String)argument;

                // The null callback discards the script's result; WebView calls like this one are
                // made on the WebView's own thread, so this task runs there.
                webActivity.getWebView().evaluateJavascript(functionCall, null);
                break;
            }
            // Unknown task ids are ignored without error.
            default:
                break;
        }
    }

    @Override
    public final String toString() {
        // Has no case labels, so every task id gets the default Object.toString.
        switch (this.taskId) {
            default:
                return super.toString();
        }
    }
}
