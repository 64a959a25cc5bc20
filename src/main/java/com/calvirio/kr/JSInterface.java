/*
 * Bridges a WebView page to native Android services: the page sends JSON commands, and this class
 * routes each one to sign-in tracking, crash reporting, push settings, analytics, store review,
 * image saving or location permission handlers. postMessage moves every command onto the main
 * thread, where runCallNativeFunction strips a prefix, URL-decodes and parses the payload, then
 * picks a handler by its funcname field. Handlers share state through the owning WebActivity's
 * public flags, the static DeviceUtil.snsId login marker, Common.sentGroobeEvent and default
 * SharedPreferences. Push handlers report results back by running setPushState in the page.
 */
package com.calvirio.kr;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.calvirio.kr.common.Common;
import com.calvirio.kr.common.CrashlyticsManager;
import com.calvirio.kr.common.VKLocationManager;
import com.igaworks.adbrix.internal.web.JsBridge;
import com.calvirio.kr.util.VKUtil;
import com.igaworks.adbrix.internal.push.AnalyticsClient;
import com.igaworks.adbrix.internal.push.DeviceUtil;
import com.igaworks.adbrix.internal.push.PushSettings;

import io.zalvitra.message.csap.Zalvitra;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JSInterface {
    /**
     * Owning activity, used as the Context for toasts, permissions and intents, and as the holder
     * of the isWebViewScrolling, onLayerPopup and needReloadWebView flags that this bridge sets.
     */
    WebActivity webActivity;

    public JSInterface(WebActivity webActivity) {
        this.webActivity = webActivity;
    }


    /**
     * JavascriptInterface methods are invoked on a WebView bridge thread rather than the UI
     * thread, so the command is re-posted to the main looper, because the handlers show toasts,
     * start activities and call evaluateJavascript.
     */
    @JavascriptInterface
    public void postMessage(final String data) {
        // A new Handler per message is cheap; commands therefore run on the main thread in the
        // order the page posted them.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                runCallNativeFunction(data);
            }
        });
    }


    /**
     * Unlike postMessage, this writes the activity flag directly from the bridge thread without
     * posting to the main looper.
     */
    @JavascriptInterface
    public void setScrollable(boolean isWebViewScrolling) {
        webActivity.isWebViewScrolling = isWebViewScrolling;
    }


    /*
    Web -> App function
     */
    public void runCallNativeFunction(String data) {
        // replace removes every occurrence of the prefix, not only a leading one, so a payload of
        // "callnativefunction:%7B...%7D" becomes "%7B...%7D" before decoding.
        data = data.replace("callnativefunction:", "");

        JSONObject rootObject = null;
        try {
            // The payload arrives URL-encoded; it is decoded before JSON parsing, and any
            // malformed JSON drops the whole command without notifying the page.
            String decodedData = VKUtil.decodeURL(data);
            rootObject = new JSONObject(decodedData);
        } catch (JSONException e) {
            return;
        }

        String funcname = "";
        try {
            // The key must be exactly "funcname" in lowercase, since JSONObject lookups are
            // case-sensitive; if the key is absent, getString throws and the command is ignored.
            funcname = rootObject.getString("funcname");
        } catch (JSONException e) {
            return;
        }

        if (TextUtils.isEmpty(funcname)) {
            return;
        }

        // Names are compared case-insensitively, so "DOMREADY" and "domReady" both close the
        // splash; a name that matches no branch falls through and is silently ignored.
        if (funcname.equalsIgnoreCase("domReady")) {
            webActivity.closeSplash();

        } else if (funcname.equalsIgnoreCase("signInComplete")) {
            WEBFUNC_signInComplete(rootObject);
        } else if (funcname.equalsIgnoreCase("setUserInfo")) {
            WEBFUNC_setUserInfo(rootObject);
        } else if (funcname.equalsIgnoreCase("signUpComplete")) {
            WEBFUNC_signUpComplete(rootObject);
        } else if (funcname.equalsIgnoreCase("logOut")) {
            WEBFUNC_logOut(rootObject);
        } else if (funcname.equalsIgnoreCase("setUserID")) {
            WEBFUNC_setUserID(rootObject);
        } else if (funcname.equalsIgnoreCase("setUserCustomValue")) {
            WEBFUNC_setUserCustomValue(rootObject);
        } else if (funcname.equalsIgnoreCase("setUserCustomValues")) {
            WEBFUNC_setUserCustomValues(rootObject);
        } else if (funcname.equalsIgnoreCase("sendCrashlyticsLog")) {
            WEBFUNC_sendCrashlyticsLog(rootObject);
        } else if (funcname.equalsIgnoreCase("sendCrashlyticsError")) {
            WEBFUNC_sendCrashlyticsError(rootObject);
        } else if (funcname.equalsIgnoreCase("getPushState")) {
            WEBFUNC_getPushState();
        } else if (funcname.equalsIgnoreCase("setPushEnable")) {
            WEBFUNC_setPushEnable(rootObject);
        } else if (funcname.equalsIgnoreCase("setPushSpotEnable")) {
            WEBFUNC_setPushSpotEnable(rootObject);
        } else if (funcname.equalsIgnoreCase("setPushAdEnable")) {
            WEBFUNC_setPushAdEnable(rootObject);
        } else if (funcname.equalsIgnoreCase("setPushNightEnable")) {
            WEBFUNC_setPushNightEnable(rootObject);
        } else if (funcname.equalsIgnoreCase("setPushCalendarEnable")) {
            WEBFUNC_setPushCalendarEnable(rootObject);
        } else if (funcname.equalsIgnoreCase("sendFeedbackEvent")) {
            WEBFUNC_sendFeedbackEvent(rootObject);
        } else if (funcname.equalsIgnoreCase("sendFeedbackUserInfo")) {
            WEBFUNC_sendFeedbackUserInfo(rootObject);
        } else if (funcname.equalsIgnoreCase("storeReview")) {
            WEBFUNC_storeReview();
        } else if (funcname.equalsIgnoreCase("onShowLayerPopup")) {
            WEBFUNC_onShowLayerPopup();
        } else if (funcname.equalsIgnoreCase("onClosedLayerPopup")) {
            WEBFUNC_onClosedLayerPopup();

        } else if (funcname.equalsIgnoreCase("imageDownload")) {
            WEBFUNC_imageDownload(rootObject);

        } else if(funcname.equalsIgnoreCase("requestLocationPermission")) {
            WEBFUNC_requestLocationPermission(rootObject);
        }
    }


    /*
    회원가입
    {
        "funcName": "signUpComplete",
        "userId": 10000
    }
     */
    private void WEBFUNC_signUpComplete(JSONObject rootObject) {
        try {
            // A numeric userId such as 10000 is read through getString as the string "10000"; a
            // missing userId throws and the whole handler is skipped.
            String userId = rootObject.getString("userId");
            if (TextUtils.isEmpty(userId)) return;

            // Setting snsId marks the user as logged in; WEBFUNC_storeReview checks this field,
            // and logOut clears it.
            DeviceUtil.snsId = userId;

            String screenId = "";
            // screenId is optional and defaults to an empty string when the key is absent.
            if (rootObject.has("screenId")) {
                screenId = rootObject.getString("screenId");
            }

            // setMemberJoin needs the activity as a Context; snsId has already been set even if
            // this call is skipped.
            if(webActivity != null) {
                Zalvitra.getInstance().setMemberJoin(webActivity, userId, screenId);
            }

        } catch (JSONException ignored) {
        }
    }


    /*
    로그인, 구글, 네이버, 페이스북 별 로그를 구분하기 위해 사용한다.
    {
        "funcName": "signInComplete",
        "userId": 10000,
        "loginChannel": "facebook"
    }
     */
    private void WEBFUNC_signInComplete(JSONObject rootObject) {
        // A repeated auto-login sign-in skips the Zalvitra login call. It still fills in the stored
        // login channel, but only if none has been saved yet.
        if(checkAutoLoginEvent(Common.AutoLoginEvent.SignIn, rootObject)) {
            // Only the duplicate auto-login path reads the stored channel, so that a first
            // auto-login after a fresh install still records one.
            SharedPreferences namePref = PreferenceManager.getDefaultSharedPreferences(App.getApp());
            String loginChannel = namePref.getString("latestLoginChannel", "");
            if(TextUtils.isEmpty(loginChannel)) {
                setLatestLoginChannel(rootObject);
            }
            return;
        }

        try {
            String userId = rootObject.getString("userId");
            // An empty userId returns from the whole method, so no login channel is saved; a
            // missing userId throws instead, the catch swallows it, and the channel below is still
            // saved.
            if (TextUtils.isEmpty(userId)) return;

            DeviceUtil.snsId = userId;
            Zalvitra.getInstance().setServiceLogin(userId);

        } catch (JSONException ignored) {
        }

        setLatestLoginChannel(rootObject);
    }

    /**
     * Always overwrites latestLoginChannel: when the payload has no loginChannel, an empty string
     * replaces any previously stored channel.
     */
    private void setLatestLoginChannel(JSONObject rootObject) {
        SharedPreferences namePref = PreferenceManager.getDefaultSharedPreferences(App.getApp());
        SharedPreferences.Editor editor = namePref.edit();
        String loginChannel = "";
        try { loginChannel = rootObject.getString("loginChannel"); }
        catch (JSONException ignored) {}

        if (TextUtils.isEmpty(loginChannel)) loginChannel = "";
        editor.putString("latestLoginChannel", loginChannel);
        // apply writes asynchronously, so a read made soon after on this thread still sees the new
        // value through the in-memory SharedPreferences.
        editor.apply();
    }


     /* 로그아웃
    {
        "funcName": "logOut",
    }
     */
    private void WEBFUNC_logOut(JSONObject rootObject) {
        // Only the in-memory login marker is cleared; the stored latestLoginChannel and the
        // Common.sentGroobeEvent entries stay as they are.
        DeviceUtil.snsId = null;
    }


    /*
    로그인 후 로그인 정보 또는 회원정보 수정 완료 이후 유저 정보를 갱신한다.
    {
        "funcName": "setUserInfo",
        "userId": 10000,
        "age": 20,
        "gender": "M",
    }
     */
    private void WEBFUNC_setUserInfo(JSONObject rootObject) {
        // Duplicate auto-login user-info events are dropped so Zalvitra receives setMember only
        // once per auto-login.
        if(checkAutoLoginEvent(Common.AutoLoginEvent.UserInfo, rootObject)) return;

        // grobee SetMember Start...
        try {
            // userId is required, while grade, age, gender and type each fall back to an empty
            // string when their key is missing.
            String userId = rootObject.getString("userId");
            if (TextUtils.isEmpty(userId)) return;
            DeviceUtil.snsId = userId;

            String grade = "";
            if(rootObject.has("grade")) grade = rootObject.getString("grade");


            String age = "";
            if(rootObject.has("age")) age = rootObject.getString("age");

            String gender = "";
            if(rootObject.has("gender")) gender = rootObject.getString("gender");

            String type = "";
            if(rootObject.has("type")) type = rootObject.getString("type");

            // Arguments go in the order userId, grade, gender, age, type; note that gender comes
            // before age here, unlike the order in which they are read above.
            Zalvitra.getInstance().setMember(userId, grade, gender, age, type);

        } catch (JSONException ignored) {
        }
        // grobee SetMember End...
    }

    // 자동로그인 이벤트 1번만 처리하기.
    // 그루비 로그는 1번만 전송하도록 한다. (SignIn,회원정보)
    private boolean checkAutoLoginEvent(Common.AutoLoginEvent event, JSONObject rootObject) {
        // Returns true only when isAutoLogin is true and this event type was already recorded in
        // Common.sentGroobeEvent, which is shared for the process lifetime. Any other outcome
        // records the event, including a manual login. For example, a first auto SignIn returns
        // false and records SignIn, and a second auto SignIn then returns true.
        boolean duplicateLoginEvent = false;
        try {
            // A payload without a boolean isAutoLogin throws here, so the method returns false and
            // the event is not recorded.
            boolean isAutoLogin =  rootObject.getBoolean("isAutoLogin");
            if(isAutoLogin && Common.sentGroobeEvent.contains(event)) {
                duplicateLoginEvent = true;
            } else {
                // 앱이 실행되고 처음 로그인 이벤트가 발생하면 담아놓기
                Common.sentGroobeEvent.add(event);
            }
        } catch (JSONException ignored) {}
        return duplicateLoginEvent;
    }

    /*
    Crashlytics UserID 변경
    {
        "funcName": "setUserID",
        "userID": 10000,
    }
     */
    private void WEBFUNC_setUserID(JSONObject rootObject) {
        try {

            // The key here is "userID" with a capital D, unlike the "userId" read by the sign-in
            // handlers.
            String userID = rootObject.getString("userID");
            if (TextUtils.isEmpty(userID)) return;

            CrashlyticsManager.getInstance().setUserID(userID);

        } catch (JSONException ignored) {
        }
    }

    /*
    Crashlytics UserInfo 변경
    {
        "funcName": "setUserCustomValue",
        "value": "@APP-xxx-AndB",
        "key": "labelId"
    }
     */
    private void WEBFUNC_setUserCustomValue(JSONObject rootObject) {
        try {
            String key = rootObject.getString("key");
            // value is taken as a raw Object, so numbers, booleans, strings or nested JSON reach
            // setCustomValue with their JSON type; both key and value must be present or nothing
            // is sent.
            Object value = rootObject.get("value");

            if (TextUtils.isEmpty(key)) return;

            CrashlyticsManager.getInstance().setCustomValue(key, value);

        } catch (JSONException ignored) {
        }
    }

    /*
    {
        "funcName": "setUserCustomValues",
        "values": {
           "age" : 10
        }
    }
     */
    private void WEBFUNC_setUserCustomValues(JSONObject rootObject) {
        try {
            JSONObject userInfo = rootObject.getJSONObject("values");
            crashlyticsSetUserCustomValues(userInfo);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Sends one setCustomValue call per top-level key of the object, in the object's iteration
     * order; nested objects are passed as single values rather than flattened. A JSONException
     * stops any keys not yet sent.
     */
    private void crashlyticsSetUserCustomValues(JSONObject userInfo) {
        try {
            Iterator<String> iter = userInfo.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = userInfo.get(key);
                CrashlyticsManager.getInstance().setCustomValue(key, value);
            }
        } catch (JSONException ignored) {
        }
    }

    /*
    {
        "funcName": "sendCrashlyticsLog",
        "message": "에러가 어쩌고 나서.. 저쩌고"
    }
     */
    private void WEBFUNC_sendCrashlyticsLog(JSONObject rootObject) {
        try {
            // A missing or empty message sends nothing.
            String message = rootObject.getString("message");
            if (TextUtils.isEmpty(message)) return;

            CrashlyticsManager.getInstance().sendLog(message);
        } catch (JSONException ignored) {
        }
    }

    /*
    {
        "funcName": "sendCrashlyticsError",
        "domain": "beta.example",
        "code" : 400
        "userInfo" : {
           "age" : 10
        }
    }
     */
    private void WEBFUNC_sendCrashlyticsError(JSONObject rootObject) {
        try {
            // domain and code are both required; a missing one, or a code that is not an int,
            // skips the whole report.
            String domain = rootObject.getString("domain");
            int code = rootObject.getInt("code");

            // userInfo is optional: its own try lets the error still be reported when it is absent
            // or not an object, and any custom values it has are set before the error is sent so
            // they go with it.
            try {
                JSONObject userInfo = rootObject.getJSONObject("userInfo");
                crashlyticsSetUserCustomValues(userInfo);
            } catch (JSONException ignored) {
            }

            // Builds a synthetic exception whose message carries the page's values, for example
            // "domain: beta.example code: 400".
            Exception e = new Exception("domain: " + domain + " code: " + code);
            CrashlyticsManager.getInstance().sendCrashError(e);
        } catch (JSONException ignored) {
        }
    }


    /*
    // Firebase Install Id    -> GUBEE USER_ID
    // AppPushYn              -> ZALVITRA AppPushYn (푸시 전체 ON/OFF)
    // ActivityPushYn         -> ZALVITRA ActivityPushYn (관광지 접근 팝업으로 설정된)
    // AdPushYn               -> ZALVITRA AdPush 설정 여부
    // NightPushYn            -> ZALVITRA NightPush 설정 여부
    // CalendarPushYn         -> ZALVITRA CalendarPush 설정 여부
     */
    private void WEBFUNC_getPushState() {

        // The install id is placed inside single quotes in the script, while the five push values
        // are appended through their string form without quotes. For example, id abc with all
        // flags on gives setPushState('abc',true,true,true,true,true).
        final String gubeeUserId = App.getApp().getInstallationsId();
        PushSettings pushManager = PushSettings.INSTANCE;
        String jsCode = "javascript:setPushState('" + gubeeUserId + "'," +
                pushManager.isPushEnabled() + "," +
                pushManager.getPushSpot() + "," +
                pushManager.isAdvPushEnabled() + "," +
                pushManager.isNightPushEnabled() + "," +
                pushManager.getPushCalendar() +
                ")";
        // Runs the script on the page with no result callback; every push setter below calls this
        // method after a change, so the page's switches resync.
        webActivity.getWebView().evaluateJavascript(jsCode, null);
    }


    /**
     * Called when notifications are off at device level. It shows a toast, then after 1500 ms
     * opens this app's system details screen so the user can allow notifications there; nothing is
     * sent back to the page.
     */
    private void disableDevicePush() {
        Toast.makeText(webActivity, "단밀기 앱 푸시 수신 설정을 ON 해주세요. ", Toast.LENGTH_LONG).show();

        // delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:" + webActivity.getPackageName()));

                webActivity.startActivity(intent);
            }
        }, 1500);
    }


    //----------------------------------------------------------------------------------------------
    // 푸시 설정
    //  - 개별 푸시는 전체 푸시 설정이 ON 인 경우에만 ON 으로 변경
    //----------------------------------------------------------------------------------------------

    // 전체 푸시 설정
    private void WEBFUNC_setPushEnable(JSONObject rootObject) {

        // The device-level notification setting is checked first; if it is off, no app-level
        // setting changes, whatever the requested value.
        PushSettings pushManager = PushSettings.INSTANCE;
        if(!PushSettings.isDevicePushEnabled()) {
            disableDevicePush();
            return;
        }

        try {
            // Turning the master switch off goes through allDisable instead of
            // setPushEnabled(false), so the individual push types are switched off with it; a
            // missing enable key changes nothing.
            if (rootObject.getBoolean("enable")) {
                pushManager.setPushEnabled(true);
            } else {
                pushManager.allDisable();
            }
            WEBFUNC_getPushState();
            return;
        } catch (JSONException ignored) {
        }

    }


    // 관심푸시(관광지접근) 푸시 설정
    private void WEBFUNC_setPushSpotEnable(JSONObject rootObject) {
        try {

            PushSettings pushManager = PushSettings.INSTANCE;
            if(!PushSettings.isDevicePushEnabled()) {
                disableDevicePush();
                return;
            }

            // Enabling any individual push type requires the master app push to be on; disabling
            // one never does.
            if (rootObject.getBoolean("enable")) {
                // Spot push also needs background location permission. If
                // checkBackgroundLocationPermission returns false, the handler stops without a
                // toast or a state update; what the true argument triggers is up to WebActivity.
                if(!webActivity.checkBackgroundLocationPermission(true)) return;

                if (pushManager.isPushEnabled()==false) {
                    // When the master push is off, the request is refused with a toast and the
                    // page state is not refreshed, so the page has to reset its own switch.
                    Toast.makeText(webActivity, "앱 푸시 설정을 ON 해주세요", Toast.LENGTH_SHORT).show();


                } else {
                    pushManager.setPushSpot(true);
                    WEBFUNC_getPushState();
                }
            } else {
                pushManager.setPushSpot(false);
                WEBFUNC_getPushState();
            }

        } catch (JSONException ignored) {
        }
    }


    // 관심푸시(광고성) 푸시 설정
    private void WEBFUNC_setPushAdEnable(JSONObject rootObject) {
        try {

            PushSettings pushManager = PushSettings.INSTANCE;
            if(!PushSettings.isDevicePushEnabled()) {
                disableDevicePush();
                return;
            }


            // Same flow as spot push, but without the location permission requirement.
            if (rootObject.getBoolean("enable")) {
                if (pushManager.isPushEnabled()==false) {
                    Toast.makeText(webActivity, "앱 푸시 설정을 ON 해주세요", Toast.LENGTH_SHORT).show();

                } else {
                    pushManager.setAdvPush(true);
                    WEBFUNC_getPushState();
                }
            } else {
                pushManager.setAdvPush(false);
                WEBFUNC_getPushState();

            }

        } catch (JSONException ignored) {
        }
    }


    // 관심푸시(야간마케팅) 푸시 설정
    private void WEBFUNC_setPushNightEnable(JSONObject rootObject) {
        try {
            PushSettings pushManager = PushSettings.INSTANCE;
            if(!PushSettings.isDevicePushEnabled()) {
                disableDevicePush();
                return;
            }

            // Night push follows the same master-switch rule as the ad push handler.
            if (rootObject.getBoolean("enable")) {
                if (pushManager.isPushEnabled()==false) {
                    Toast.makeText(webActivity, "앱 푸시 설정을 ON 해주세요", Toast.LENGTH_SHORT).show();

                } else {
                    pushManager.setNightPush(true);
                    WEBFUNC_getPushState();
                }
            } else {
                pushManager.setNightPush(false);
                WEBFUNC_getPushState();

            }

        } catch (JSONException ignored) {
        }
    }

    // 관심푸시(축제/행사 알림) 푸시 설정
    private void WEBFUNC_setPushCalendarEnable(JSONObject rootObject) {
        try {
            PushSettings pushManager = PushSettings.INSTANCE;
            if(!PushSettings.isDevicePushEnabled()) {
                disableDevicePush();
                return;
            }

            if (rootObject.getBoolean("enable")) {
                if (pushManager.isPushEnabled()==false) {
                    Toast.makeText(webActivity, "앱 푸시 설정을 ON 해주세요", Toast.LENGTH_SHORT).show();

                } else {
                    // Calendar push is set with a second argument of true in both directions.
                    pushManager.setPushCalendar(true, true);
                    WEBFUNC_getPushState();
                }
            } else {
                pushManager.setPushCalendar(false, true);
                WEBFUNC_getPushState();

            }

        } catch (JSONException ignored) {
        }
    }



    /*
    {
        "funcName": "sendFeedbackEvent",
        "data": {
          "client": { ... },
          "event": { ... }
        }
    }
     */
    private void WEBFUNC_sendFeedbackEvent(JSONObject rootObject) {
        try {
            JSONObject data = rootObject.getJSONObject("data");
            JSONObject client = data.getJSONObject("client");
            JSONObject event = data.getJSONObject("event");

            AnalyticsClient.INSTANCE.sendEvent(VKUtil.jsonObjectToMap(event), VKUtil.jsonObjectToMap(client));
        } catch (JSONException ignored) {
        }
    }


    /*
     {
        "funcName": "sendFeedbackUserInfo",
        "attributes": {
          "age": "30",
          "gender": "f",
          "city": "서울",
          "addriprofile": "서울",
          "birthdays": "1999-01-31"
        }
    }
    */
    private void WEBFUNC_sendFeedbackUserInfo(JSONObject rootObject) {
        try {
            JSONObject attributes = rootObject.getJSONObject("attributes");
            AnalyticsClient.INSTANCE.sendUserInfo(VKUtil.jsonObjectToMap(attributes));
        } catch (JSONException ignored) {
        }
    }


     /*
     {
        "funcName": "storeReview"
    }
    */
    private void WEBFUNC_storeReview() {

        // 로그인 되어있으면 요청
        if (!TextUtils.isEmpty(DeviceUtil.snsId)) {

            if (canOpenStoreReview()) {
                showStoreReview();
            }
        }
    }


    // 마지막 리뷰 요청 후 30일이 지났는지 확인
    private Boolean canOpenStoreReview() {
        // A missing key defaults to 0, so the first request finds a huge gap and is allowed.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getApp());
        long lastReviewedTime = prefs.getLong("last_review_time", 0);

        long curTime = System.currentTimeMillis();

        long diff = curTime - lastReviewedTime;
        // 2592000000 ms is 30 × 86,400,000 ms. Because the comparison is strict, a request exactly
        // that long after the last review is still refused.
        if (diff > 2592000000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Waits 1000 ms, then asks Play for review info and launches the flow. The timestamp is stored
     * only when the launched flow completes, so a failed info request leaves the old time and a
     * later call may try again.
     */
    private void showStoreReview() {
        try {
            // Handler() binds to the calling thread's looper, which is the main thread here
            // because commands arrive through postMessage.
            new Handler().postDelayed(() -> {
                ReviewManager manager = ReviewManagerFactory.create(webActivity);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(webActivity, reviewInfo);
                        flow.addOnCompleteListener(task1 -> {
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.

                            SharedPreferences prefs =
                                    PreferenceManager.getDefaultSharedPreferences(App.getApp());

                            // Stored on every completion of the launched flow, since the API does
                            // not report whether a review happened, which starts a new 30-day wait
                            // either way.
                            prefs.edit().putLong(
                                    "last_review_time",
                                    System.currentTimeMillis()).apply();

                        });
                    } else {
                        // There was some problem, continue regardless of the result.
                        Exception e = task.getException();
                        if(e != null) {
                            Log.v("!@#","review Error: " + e.getMessage());
                        }
                    }
                });

            }, 1000 );
        } catch (Exception e) {
            // Catches only exceptions thrown while scheduling; failures inside the delayed block
            // are handled by the task listeners.
            Log.v("!@#","review Error: " + e.getMessage());
        }
    }


    private void WEBFUNC_onShowLayerPopup() {
        // Sets the activity-wide flag that a page layer popup is open; the page is expected to
        // pair this with onClosedLayerPopup.
        webActivity.onLayerPopup = true;
    }


    private void WEBFUNC_onClosedLayerPopup() {
        webActivity.onLayerPopup = false;
    }


    /*
      * 이미지 다운로드
      * {
      *     "funcName":"imageDownload",
      *     "imageUrl":"이미지 url"
      * }
      */
    private void WEBFUNC_imageDownload(JSONObject rootObject) {

        try {
            // A missing imageUrl key throws and ends in the catch below, which shows the "cannot
            // get image info" toast; a blank value gets the invalid-URL toast instead.
            String imageUrl = rootObject.getString("imageUrl");

            // error
            if(imageUrl.trim().isEmpty()) {
                Toast.makeText(webActivity, "이미지 URL이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            // From Android Q (API 29) on, saving goes ahead without requesting
            // WRITE_EXTERNAL_STORAGE; only older versions go through the permission request below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImageToGallery(imageUrl);
                return;
            }

            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            // Saving happens only from the grant callback; a denial shows a toast, and the system
            // settings hint comes from setDeniedMessage.
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    saveImageToGallery(imageUrl);
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    Toast.makeText(webActivity, "권한이 거부되어 이미지를 저장할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
            };

            // 권한체크
            TedPermission.create().setPermissionListener(permissionlistener)
                    .setDeniedMessage("갤러리에 저장하려면 권한이 필요합니다.\n[설정] > [권한]에서 허용해주세요.")
                    .setPermissions(permissions)
                    .check();

        } catch (JSONException e) {
            e.printStackTrace();

            Toast.makeText(webActivity, "이미지 정보를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
        }

    }


    // 이미지 갤러리에 저장하기
    private void saveImageToGallery(String url) {

        // util.Util.savePhoto is JsBridge.saveImageFromUrl under another name (same toasts)
        JsBridge bridge = new JsBridge();
        // A new JsBridge is created for each save, and its activity must be set before
        // saveImageFromUrl runs.
        bridge.activity = webActivity;
        bridge.saveImageFromUrl(url);
    }


    /*
     {
         "funcName":"requestLocationPermission",
         "reloadWebView":true
     }
     */
    private void WEBFUNC_requestLocationPermission(JSONObject rootObject) {

        VKLocationManager manager = VKLocationManager.getInstance(webActivity);
        boolean hasLocationPermission = manager.checkLocationPermission();
        // With permission already granted, the method returns early and needReloadWebView keeps
        // its earlier value.
        if (hasLocationPermission) return;

        // Reset first so that a payload without a boolean reloadWebView ends up as false and does
        // not inherit the flag from an earlier request.
        webActivity.needReloadWebView = false;
        try {
            webActivity.needReloadWebView = rootObject.getBoolean("reloadWebView");
        } catch (JSONException ignored) {}

        // The request is started only after needReloadWebView is set, so whatever handles the
        // permission result reads the flag for this request.
        manager.requestPermission();
    }


}
