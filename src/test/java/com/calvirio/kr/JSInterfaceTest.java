/*
 * Drives the JavaScript bridge of WebActivity as a page would: each test posts a JSON object,
 * URL-encoded behind the callnativefunction: prefix, to the interface registered as vkinterface.
 * It then checks what the app did: views and flags on the activity, default preferences,
 * process-wide singletons, toasts, JavaScript evaluated in the WebView and requests logged by a
 * local BackendServer. Work that reaches the server runs off the main thread, so those checks poll
 * through waitFor. Singletons are reset before each test because the bridge writes them and they
 * outlive a single test.
 */
package com.calvirio.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.calvirio.kr.backend.BackendServer;
import com.calvirio.kr.backend.WebEndpoints;
import com.calvirio.kr.common.Common;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igaworks.adbrix.internal.push.DeviceUtil;
import com.igaworks.adbrix.internal.push.PushSettings;

import io.zalvitra.message.csap.Zalvitra;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sdk.message.core.internal.common.ApiPaths;

@RunWith(RobolectricTestRunner.class)
public class JSInterfaceTest {
    private BackendServer server;
    private App app;
    private SharedPreferences prefs;
    private ActivityController<WebActivity> screen;
    private WebActivity web;
    private JSInterface bridge;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the screen opens, so no member id, push switch or crash data from
        // an earlier test is seen by the bridge.
        resetSingletons();
        app = (App) RuntimeEnvironment.getApplication();
        // a device always has an id; Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d4e8");
        server = new BackendServer().start();
        // The web screen opens on the main page; its controller is kept so the screen can be
        // paused and resumed later.
        screen = WebActivityTest.open(app, "/main/main.do");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        web = screen.get();
        // The bridge is taken from the WebView's registered interfaces, the same object a page
        // reaches under that name.
        bridge = (JSInterface) shadowOf(web.mWebView).getJavascriptInterface("vkinterface");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Jobs 1, 7 and 10, and the messages that are dropped. */
    @Test
    public void pageStateFunctions() {
        // None of these three reaches a job: an unknown name, text that is not JSON, and the wrong
        // key; the loading cover intro_full is still visible after three seconds of main-looper
        // time.
        post("{\"funcname\":\"nothingLikeThis\"}");
        post("not json at all");
        post("{\"funcName\":\"domReady\"}");  // the key is funcname
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, web.findViewById(R.id.intro_full).getVisibility());

        // The name in capitals still hides the cover, so names are matched without regard to case.
        post("{\"funcname\":\"DOMREADY\"}");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, web.findViewById(R.id.intro_full).getVisibility());

        // The layer popup messages set and clear onLayerPopup with no idling beyond what post
        // already does.
        post("{\"funcname\":\"onShowLayerPopup\"}");
        assertTrue(web.onLayerPopup);
        post("{\"funcname\":\"onClosedLayerPopup\"}");
        assertFalse(web.onLayerPopup);
        // setScrollable is called on the bridge directly rather than through postMessage.
        bridge.setScrollable(true);
        assertTrue(web.isWebViewScrolling);
    }

    /** Job 2: sign-in, sign-up and logout set the user and reach Zalvitra; a repeated auto-login is skipped. */
    @Test
    public void loginAndMemberFunctions() throws Exception {
        // The messaging library's base and event URLs point at the local server and it is marked
        // signed in so its requests go out; finally puts the flag back.
        Zalvitra.baseUrl = Zalvitra.eventUrl = server.url("");
        Zalvitra.authenticated = true;
        try {
            // The first auto sign-in sets the member id, saves the channel and, off the main
            // thread, posts a login whose memberId is u1.
            post("{\"funcname\":\"signInComplete\",\"userId\":\"u1\",\"loginChannel\":\"naver\",\"isAutoLogin\":true}");
            assertEquals("u1", DeviceUtil.snsId);
            assertEquals("naver", prefs.getString("latestLoginChannel", null));
            waitFor(() -> !server.on(ApiPaths.SERVICE_LOGIN).isEmpty());
            assertEquals("u1", body(server.on(ApiPaths.SERVICE_LOGIN).get(0)).get("memberId").getAsString());

            // A second auto sign-in while u1 is set changes neither the id nor the stored channel.
            post("{\"funcname\":\"signInComplete\",\"userId\":\"u2\",\"loginChannel\":\"kakao\",\"isAutoLogin\":true}");
            assertEquals("u1", DeviceUtil.snsId);
            assertEquals("naver", prefs.getString("latestLoginChannel", null));

            // Sign-up replaces the member id and logs an event naming u3, but adds no second login
            // request.
            post("{\"funcname\":\"signUpComplete\",\"userId\":\"u3\",\"screenId\":\"join\"}");
            assertEquals("u3", DeviceUtil.snsId);
            waitFor(() -> server.on(ApiPaths.EVENT_LOG).stream().anyMatch(r -> r.bodyText().contains("\"u3\"")));
            assertEquals(1, server.on(ApiPaths.SERVICE_LOGIN).size());

            post("{\"funcname\":\"setUserInfo\",\"userId\":\"u4\",\"age\":20,\"gender\":\"m\",\"isAutoLogin\":false}");
            assertEquals("u4", DeviceUtil.snsId);
            // the member's id goes with feedback events and the push status, and after logOut with neither
            PushSettings.INSTANCE.pushToken = "token-1";
            post("{\"funcname\":\"sendFeedbackEvent\",\"data\":{\"client\":{},\"event\":{\"name\":\"in\"}}}");
            post("{\"funcname\":\"setPushEnable\",\"enable\":true}");
            // Waits for one feedback event and a push status report, both of which must carry u4.
            waitFor(() -> server.on("/collect").size() == 1 && !server.on("/api/v1/user/push/status").isEmpty());
            assertEquals("u4", body(server.on("/collect").get(0)).getAsJsonObject("client").get("userId").getAsString());
            assertEquals("u4", body(server.on("/api/v1/user/push/status").get(0)).get("snsId").getAsString());
            post("{\"funcname\":\"logOut\"}");
            // logOut clears the member id at once, before any request.
            assertNull(DeviceUtil.snsId);
            post("{\"funcname\":\"sendFeedbackEvent\",\"data\":{\"client\":{},\"event\":{\"name\":\"out\"}}}");
            post("{\"funcname\":\"setPushEnable\",\"enable\":false}");
            // Push status may be reported more than once, so the count only has to reach two and
            // the last report is the one checked.
            waitFor(() -> server.on("/collect").size() == 2 && server.on("/api/v1/user/push/status").size() >= 2);
            assertFalse(body(server.on("/collect").get(1)).getAsJsonObject("client").has("userId"));
            List<BackendServer.Received> status = server.on("/api/v1/user/push/status");
            assertFalse(body(status.get(status.size() - 1)).has("snsId"));
        } finally {
            Zalvitra.authenticated = false;
        }
    }

    /** Job 3: the crash report data goes to Crashlytics with its types. */
    @Test
    public void crashlyticsFunctions() {
        // The instance exposes the user id, custom keys, logs and exceptions it was given, which
        // the asserts read.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        post("{\"funcname\":\"setUserID\",\"userID\":\"m-7\"}");
        post("{\"funcname\":\"setUserCustomValue\",\"key\":\"labelId\",\"value\":\"@APP-1\"}");
        // Values keep their JSON types: age stays the integer 10 and vip the boolean true.
        post("{\"funcname\":\"setUserCustomValues\",\"values\":{\"age\":10,\"vip\":true}}");
        post("{\"funcname\":\"sendCrashlyticsLog\",\"message\":\"page broke\"}");
        // The error's userInfo entries become custom keys, and the exception message joins domain
        // and code as "domain: beta.example code: 400".
        post("{\"funcname\":\"sendCrashlyticsError\",\"domain\":\"beta.example\",\"code\":400,\"userInfo\":{\"screen\":\"main\"}}");
        // An error with no code records no exception, so the count stays at one.
        post("{\"funcname\":\"sendCrashlyticsError\",\"domain\":\"beta.example\"}");
        assertEquals("m-7", crashlytics.userId);
        assertEquals("@APP-1", crashlytics.customKeys.get("labelId"));
        assertEquals(10, crashlytics.customKeys.get("age"));
        assertEquals(true, crashlytics.customKeys.get("vip"));
        assertEquals("main", crashlytics.customKeys.get("screen"));
        assertEquals("page broke", crashlytics.logs.get(crashlytics.logs.size() - 1));
        assertEquals(1, crashlytics.exceptions.size());
        assertEquals("domain: beta.example code: 400", crashlytics.exceptions.get(0).getMessage());
    }

    /** Job 4: the push switches write the one store, answer setPushState and report to the server. */
    @Test
    public void pushSettingFunctions() throws Exception {
        PushSettings settings = PushSettings.INSTANCE;
        settings.pushToken = "token-1";
        String id = app.getInstallationsId();
        // setPushState is called with the installation id and five switch states, all false at the
        // start.
        post("{\"funcname\":\"getPushState\"}");
        assertEquals("javascript:setPushState('" + id + "',false,false,false,false,false)", lastJs());

        // Ad push asked for while push is off brings a toast asking for app push first, and ad
        // push stays off.
        post("{\"funcname\":\"setPushAdEnable\",\"enable\":true}");
        assertEquals("앱 푸시 설정을 ON 해주세요", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isAdvPushEnabled());

        post("{\"funcname\":\"setPushEnable\",\"enable\":true}");
        post("{\"funcname\":\"setPushAdEnable\",\"enable\":true}");
        post("{\"funcname\":\"setPushNightEnable\",\"enable\":true}");
        post("{\"funcname\":\"setPushCalendarEnable\",\"enable\":true}");
        post("{\"funcname\":\"setPushSpotEnable\",\"enable\":true}");
        // The second flag follows the spot switch: it stays false while background location is not
        // granted, and the other four are true.
        assertEquals("javascript:setPushState('" + id + "',true,false,true,true,true)", lastJs());
        assertFalse(settings.getPushSpot());  // needs location in the background first
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // With background location granted the same request turns spot on, so all five are true.
        post("{\"funcname\":\"setPushSpotEnable\",\"enable\":true}");
        assertEquals("javascript:setPushState('" + id + "',true,true,true,true,true)", lastJs());
        // Push state reaches the server asynchronously; the wait ends once a report with night on
        // arrives.
        waitFor(() -> server.on("/collect/user/push-status").stream().anyMatch(r -> body(r).get("night").getAsBoolean()));

        // Switching push off clears every switch, spot included.
        post("{\"funcname\":\"setPushEnable\",\"enable\":false}");
        assertEquals("javascript:setPushState('" + id + "',false,false,false,false,false)", lastJs());
        assertFalse(settings.getPushSpot());
        // The wait holds until the latest report has application and advertisement both off.
        waitFor(() -> {
            List<BackendServer.Received> sent = server.on("/collect/user/push-status");
            JsonObject last = body(sent.get(sent.size() - 1));
            return !last.get("application").getAsBoolean() && !last.get("advertisement").getAsBoolean();
        });
    }

    /** Job 4: with the device's notifications off, the page is told to switch them on in the settings. */
    @Test
    public void pushWithNotificationsOffOpensSettings() {
        // Notifications are switched off for the app at the system level.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        post("{\"funcname\":\"setPushEnable\",\"enable\":true}");
        assertEquals("단밀기 앱 푸시 수신 설정을 ON 해주세요. ", ShadowToast.getTextOfLatestToast());
        assertFalse(PushSettings.INSTANCE.isPushEnabled());
        // 1.5 seconds of main-looper time pass before the started activity is read, so a start
        // posted with a delay up to that long is seen.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent settings = shadowOf(app).getNextStartedActivity();
        // The intent opens the app's details page, with data made of package: and the package
        // name.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /** Job 5: feedback events and the member's attributes are posted to the collect endpoints. */
    @Test
    public void feedbackFunctions() throws Exception {
        // The page's client and event objects are sent on as given, items kept as a two-element
        // array.
        post("{\"funcname\":\"sendFeedbackEvent\",\"data\":{\"client\":{\"os\":\"A\"},\"event\":{\"name\":\"view\",\"items\":[1,2]}}}");
        post("{\"funcname\":\"sendFeedbackUserInfo\",\"attributes\":{\"age\":\"30\",\"city\":\"서울\"}}");
        // Both reports go out off the main thread, so the server is polled until each endpoint has
        // a request.
        waitFor(() -> !server.on("/collect").isEmpty() && !server.on("/collect/user").isEmpty());
        JsonObject event = body(server.on("/collect").get(0));
        assertEquals("view", event.getAsJsonObject("event").get("name").getAsString());
        assertEquals(2, event.getAsJsonObject("event").getAsJsonArray("items").size());
        assertEquals("A", event.getAsJsonObject("client").get("os").getAsString());
        // The app adds an environment object with appVersion, here 1.0_1, and a clientId inside
        // client.
        assertEquals("1.0_1", event.getAsJsonObject("environment").get("appVersion").getAsString());
        assertTrue(event.getAsJsonObject("client").has("clientId"));
        JsonObject user = body(server.on("/collect/user").get(0));
        // A non-ASCII attribute value survives the URL encoding in post and arrives unchanged.
        assertEquals("서울", user.getAsJsonObject("attributes").get("city").getAsString());
    }

    /** Job 6: a review is asked only of a member, and at most once in 30 days (here the flow fails: no Play Store). */
    @Test
    public void storeReviewIsThrottled() {
        // No member id is set yet, so this first request must not ask for a review.
        post("{\"funcname\":\"storeReview\"}");
        DeviceUtil.snsId = "u1";
        // 29 days back is 29 × 24 × 3600 × 1000 = 2,505,600,000 ms, above the int limit, hence the
        // long literal; this is inside the 30-day window, so no review.
        prefs.edit().putLong("last_review_time", System.currentTimeMillis() - 29L * 24 * 3600 * 1000).apply();
        post("{\"funcname\":\"storeReview\"}");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(reviewRequested());

        // 31 days back, 2,678,400,000 ms, is outside the window, so the review flow starts; it
        // needs one second of main-looper time and a further idle to reach its log line.
        prefs.edit().putLong("last_review_time", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).apply();
        post("{\"funcname\":\"storeReview\"}");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertTrue(reviewRequested());
    }

    private static boolean reviewRequested() {
        // A review request is detected by the line the flow logs when it fails, under tag !@# with
        // a message starting review Error.
        return ShadowLog.getLogsForTag("!@#").stream().anyMatch(log -> log.msg.startsWith("review Error"));
    }

    /** Job 8: a page's image is saved to the pictures and the page's user told; bad ones are refused. */
    @Test
    public void imageDownload() throws Exception {
        // A message with no imageUrl and one with a blank URL are refused with two different
        // toasts.
        post("{\"funcname\":\"imageDownload\"}");
        assertEquals("이미지 정보를 가져올 수 없습니다.", ShadowToast.getTextOfLatestToast());
        post("{\"funcname\":\"imageDownload\",\"imageUrl\":\" \"}");
        assertEquals("이미지 URL이 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());

        // A data URI: the PNG bytes are base64 encoded behind the image/png prefix.
        String png = "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(WebActivityTest.PNG);
        post("{\"funcname\":\"imageDownload\",\"imageUrl\":\"" + png + "\"}");
        waitFor(() -> "갤러리에 저장 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The server holds no image under id nothing, so the save fails with its own toast; once
        // photo-1 is put in WebEndpoints.IMAGES the same path succeeds.
        post("{\"funcname\":\"imageDownload\",\"imageUrl\":\"" + server.url("/img/call?cmd=VIEW&id=nothing") + "\"}");
        waitFor(() -> "사진을 저장할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        WebEndpoints.IMAGES.put("photo-1", WebActivityTest.PNG);
        post("{\"funcname\":\"imageDownload\",\"imageUrl\":\"" + server.url("/img/call?cmd=VIEW&id=photo-1") + "\"}");
        waitFor(() -> "갤러리에 저장 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 9: without location permission it is asked for, and the page reloaded when granted. */
    @Test
    public void requestLocationPermission() {
        // Without location permission the bridge marks the page for reload and starts the
        // permission activity.
        post("{\"funcname\":\"requestLocationPermission\",\"reloadWebView\":true}");
        assertTrue(web.needReloadWebView);
        assertEquals("com.gun0912.tedpermission.TedPermissionActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        int reloads = shadowOf(web.mWebView).getReloadInvocations();
        // Pausing and resuming with the permission granted reloads the WebView once and clears
        // needReloadWebView.
        screen.pause().resume();
        assertEquals(reloads + 1, shadowOf(web.mWebView).getReloadInvocations());
        assertFalse(web.needReloadWebView);
    }

    /** As a page sends it: callAppNativeFunction encodes the object and posts it with the prefix. */
    private void post(String json) {
        // URLEncoder writes spaces as plus signs; replacing them with %20 gives the percent form.
        // Idling afterwards lets the bridge's main-thread work finish before the caller asserts.
        bridge.postMessage("callnativefunction:" + URLEncoder.encode(json, StandardCharsets.UTF_8).replace("+", "%20"));
        ShadowLooper.idleMainLooper();
    }

    private String lastJs() {
        // setPushState replies appear here as the most recent JavaScript evaluated in the WebView.
        return shadowOf(web.mWebView).getLastEvaluatedJavascript();
    }

    private static JsonObject body(BackendServer.Received request) {
        // Parses a logged request's body as one JSON object; a body that is not an object throws.
        return JsonParser.parseString(request.bodyText()).getAsJsonObject();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass checks the condition, sleeps 20 ms and idles the main looper; after 10 seconds
        // the test fails with timed out.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The app's one-per-process state, fresh for each test as for a new process. */
    private static void resetSingletons() {
        DeviceUtil.snsId = null;
        Common.sentGroobeEvent.clear();
        // All five push switches are written false; apply updates the in-memory values before the
        // screen opens.
        PushSettings.INSTANCE.prefs.edit().putBoolean("push.pushYn", false).putBoolean("push.pushAdv", false)
                .putBoolean("push.pushNight", false).putBoolean("push.pushSpot", false).putBoolean("push.pushCalendar", false).apply();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Cleared so the asserts see only this test's calls.
        crashlytics.userId = null;
        crashlytics.customKeys.clear();
        crashlytics.logs.clear();
        crashlytics.exceptions.clear();
    }
}
