/*
 * Exercises WebActivity, the web screen, through the same entry the intro's push path uses, with a
 * local BackendServer standing in for the site. Each test gets a fresh server and a screen opened
 * on /event/1.do. Before that, open() resets the location singleton, fakes Wi-Fi, sets the intro's
 * confirmation flags and lets IntroActivity start the web screen. Most checks go through
 * command(), which hands a URL to the WebViewClient's shouldOverrideUrlLoading as a navigation
 * would. The effect is then read from the shadows: loaded URLs, evaluated JavaScript, started
 * intents, dialogs and toasts. Dialog buttons are pressed with click(), and the network state is
 * switched with network().
 */
package com.calvirio.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.calvirio.kr.backend.BackendServer;
import com.calvirio.kr.backend.WebEndpoints;
import com.calvirio.kr.common.VKLocationManager;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.igaworks.adbrix.internal.web.ActivityChromeClient;
import com.igaworks.adbrix.internal.web.PopupWebViewClient;
import com.igaworks.adbrix.internal.push.PushSettings;
import com.igaworks.adbrix.internal.web.WebViewGestureListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /** A 1x1 PNG. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private BackendServer server;
    private App app;
    private SharedPreferences prefs;
    /**
     * Kept so tests can deliver new intents and drive the lifecycle, as pullToRefresh does with
     * pause, stop and destroy.
     */
    private ActivityController<WebActivity> screen;
    private WebActivity web;
    /**
     * The client the screen installed on its main WebView; its shouldOverrideUrlLoading is the
     * entry point for every command below.
     */
    private WebActivityClient client;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start();
        app = (App) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        screen = open(app, "/event/1.do");
        web = screen.get();
        client = (WebActivityClient) shadowOf(web.mWebView).getWebViewClient();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 1 and 7: the push path of IntroActivity opens the screen with its link, clients, bridge and splash. */
    @Test
    public void opensTheLinkWithClientsBridgeAndSplash() throws Exception {
        // A relative push link is resolved against the server base, so /event/1.do loads as
        // server.url("/event/1.do").
        assertEquals(server.url("/event/1.do"), shadowOf(web.mWebView).getLastLoadedUrl());
        assertTrue(shadowOf(web.mWebView).getWebChromeClient() instanceof ActivityChromeClient);
        assertTrue(shadowOf(web.mWebView).getJavascriptInterface("vkinterface") instanceof JSInterface);
        View splash = web.findViewById(R.id.intro_full);
        assertEquals(View.VISIBLE, splash.getVisibility());

        // The page events are called on the client by hand because the shadow WebView loads
        // nothing; start injects a script mentioning 'domReady', and finish injects one calling
        // vkinterface.setScrollable.
        client.onPageStarted(web.mWebView, server.url("/event/1.do"), null);
        assertTrue(shadowOf(web.mWebView).getLastEvaluatedJavascript().contains("'domReady'"));
        client.onPageFinished(web.mWebView, server.url("/event/1.do"));
        assertTrue(shadowOf(web.mWebView).getLastEvaluatedJavascript().contains("vkinterface.setScrollable"));
        // The splash and title hide only after a delay, and 3 s of main-looper time covers it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.intro_title).getVisibility());

        // a push with an empty link opens the home page
        assertEquals(server.url("/main/main.do"), shadowOf(open(app, "").get().mWebView).getLastLoadedUrl());
    }

    /** Job 7: the splash image is fetched from the image server and shown at the next start. */
    @Test
    public void splashImageIsFetchedForTheNextStart() throws Exception {
        // All eleven splash keys get the same PNG; %04d pads the index, giving 0007 for i = 7.
        for (int i = 1; i <= 11; i++) {
            WebEndpoints.IMAGES.put(String.format("00000000-0000-0000-%04d-Asplashimage", i), PNG);
        }
        java.io.File saved = new java.io.File(app.getFilesDir(), "splash.jpg");
        // Deleting the file first makes the length check below see only this run's download.
        saved.delete();
        open(app, "/a.do");
        // Polls the file size every 20 ms for up to 10 s of wall time; a timeout shows up as the
        // size mismatch asserted next.
        long deadline = System.currentTimeMillis() + 10000;
        while (saved.length() < PNG.length && System.currentTimeMillis() < deadline) Thread.sleep(20);
        assertEquals(PNG.length, saved.length());
        // A second start finds the saved file and shows it in the splash view as a bitmap.
        WebActivity next = open(app, "/b.do").get();
        ImageView splash = next.findViewById(R.id.intro_full);
        assertTrue(splash.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, splash.getVisibility());
    }

    /** Job 4: a new link reaches the open screen and runs on the main page; a refresh ends with the page back on top. */
    @Test
    public void pageFinishedRunsDeepLinkAndEndsRefresh() throws Exception {
        // one web screen takes each new link (a push, a deep link) through onNewIntent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(new ComponentName(app, WebActivity.class), 0).launchMode);
        // The new link is only stored by onNewIntent; it is loaded later, once the main page
        // finishes.
        screen.newIntent(new Intent(app, WebActivity.class).putExtra("link", server.url("/deep/1.do")));
        String home = server.url("/main/main.do");
        web.mWebView.loadUrl(home);
        // Simulates a refresh in progress with the page pushed 200 px down, so that onPageFinished
        // has to end both.
        web.isRefresh = true;
        web.mWebView.setTranslationY(200);
        // Finishing the home page loads the pending deep link, clears deeplinkUrl, ends the
        // refresh and slides the page back to 0.
        client.onPageFinished(web.mWebView, home);
        assertEquals(server.url("/deep/1.do"), shadowOf(web.mWebView).getLastLoadedUrl());
        assertNull(web.deeplinkUrl);
        assertFalse(web.isRefresh);
        assertEquals(0f, web.mWebView.getTranslationY(), 0f);
    }

    /** Job 1: pages opened with webview.new stack above the main one; back closes them first. */
    @Test
    public void webViewStackAndBack() {
        assertTrue(command("webview.new:" + server.url("/a.do")));
        // The main WebView plus one pop-up; the container's child count is the depth of the stack.
        assertEquals(2, web.webviewContainer.getChildCount());
        WebView top = web.getWebView();
        assertEquals(server.url("/a.do"), shadowOf(top).getLastLoadedUrl());
        // Back closes the top pop-up before any history navigation, leaving getWebView() on the
        // main view.
        web.onBackPressed();
        assertEquals(1, web.webviewContainer.getChildCount());
        assertEquals(web.mWebView, web.getWebView());

        command("webview.new:" + server.url("/b.do"));
        command("webview.new:" + server.url("/c.do"));
        // an outside link from the top pop-up goes to the browser and closes that pop-up; close then takes the next
        assertTrue(client.shouldOverrideUrlLoading(web.getWebView(), "https://elsewhere.example/x"));
        assertEquals(server.url("/b.do"), shadowOf(web.getWebView()).getLastLoadedUrl());
        // close pops b as well, leaving the main view on top.
        command("webview.close");
        assertEquals(web.mWebView, web.getWebView());
        command("webview.new:" + server.url("/d.do"));
        command("webview.new:" + server.url("/e.do"));
        // closeAll removes every pop-up at once.
        command("webview.closeAll");
        assertEquals(1, web.webviewContainer.getChildCount());
        // webview.main loads the URL into the main view instead of stacking a new one.
        command("webview.main:" + server.url("/m.do"));
        assertEquals(server.url("/m.do"), shadowOf(web.mWebView).getLastLoadedUrl());

        // With history, back calls goBack once; without it, back finishes the screen.
        shadowOf(web.mWebView).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(web.mWebView).getGoBackInvocations());
        shadowOf(web.mWebView).setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    /** Job 1: a load error blanks the page and leaves, except the cleartext refusal. */
    @Test
    public void receivedErrorLeavesTheScreen() {
        // The cleartext refusal is ignored and the screen stays open; a name-not-resolved error
        // loads about:blank, shows its description as a toast and finishes.
        client.onReceivedError(web.mWebView, -1, "net::ERR_CLEARTEXT_NOT_PERMITTED", "http://x.example/");
        assertFalse(web.isFinishing());
        client.onReceivedError(web.mWebView, -2, "net::ERR_NAME_NOT_RESOLVED", server.url("/a.do"));
        assertEquals("about:blank", shadowOf(web.mWebView).getLastLoadedUrl());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }

    /** Job 2: tel: asks first, then dials. */
    @Test
    public void telAsksThenDials() {
        // tel: is handled (true) but only shows a confirmation with the number; dialing waits for
        // the positive button.
        assertTrue(command("tel:0212345678"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("0212345678", shadowOf(dialog).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(app).getNextStartedActivity();
        // ACTION_DIAL fills in the dialer with the number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
    }

    /** Job 2: the settings: commands write the preferences and the push store, and answer getAppPush. */
    @Test
    public void settingsCommands() {
        // allow3g=true stores true under allow.cellula, the same key the mobile-data prompt
        // writes.
        command("settings:allow3g=true");
        assertTrue(prefs.getBoolean("allow.cellula", false));
        command("settings:setHome=local");
        assertEquals("local", prefs.getString("home", null));
        // getAppPush answers by loading javascript:setPushUI with the push state, N while push is
        // off.
        command("settings:getAppPush");
        assertEquals("javascript:setPushUI('N')", shadowOf(web.mWebView).getLastLoadedUrl());
        command("settings:setAppPush=Y");
        assertTrue(PushSettings.INSTANCE.isPushEnabled());
        // The query form carries several values at once: userid is stored as userId, and setPush=N
        // clears useAlarm and turns push off in the push store.
        command("settings:?setPush=N&userid=kim");
        assertEquals("kim", prefs.getString("userId", null));
        assertFalse(prefs.getBoolean("useAlarm", true));
        assertFalse(PushSettings.INSTANCE.isPushEnabled());
        // With only mobile data connected, turning allow3g off removes the key and raises a prompt
        // whose positive button loads javascript:allow3g().
        network(false, true);
        command("settings:allow3g=false");
        assertFalse(prefs.contains("allow.cellula"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript:allow3g()", shadowOf(web.mWebView).getLastLoadedUrl());
    }

    /** Job 2 and 3: the scanners and hidden screens open with their parameters; the second scanner's whitelist keeps its pages inside. */
    @Test
    public void scannersOpenWithParameters() {
        // Decoding once turns %25 into % and %20 into a space.
        command("qrscanner://?title=50%25%20off&snsId=7");
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(QRScannerActivity.class.getName(), scan.getComponent().getClassName());
        // The params extra is a serialized HashMap holding the query values.
        assertEquals("7", ((HashMap) scan.getSerializableExtra("params")).get("snsId"));
        // the values reach the scanner as the URL gives them, and it decodes them once
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, scan).setup().get();
        assertEquals("50% off", ((TextView) scanner.findViewById(R.id.scanner_title)).getText().toString());

        // A search for the keyword devsetqr opens the second scanner instead of a results page,
        // with the query values as params.
        command(server.url("/search_list.do?keyword=devsetqr"));
        Intent scan2 = shadowOf(app).getNextStartedActivity();
        assertEquals(QRScanner2Activity.class.getName(), scan2.getComponent().getClassName());
        assertEquals("devsetqr", ((HashMap) scan2.getSerializableExtra("params")).get("keyword"));
        // Feeds back a scanner result: the URL is loaded in the main view, and the whiteDomain
        // hosts stay inside from then on.
        shadowOf(web).receiveResult(scan2, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("url", "https://partner.example/qr/1").putExtra("whiteDomain", new String[]{"partner.example"})
                .putExtra("whiteUrl", new String[0]));
        assertEquals("https://partner.example/qr/1", shadowOf(web.mWebView).getLastLoadedUrl());
        // partner.example pages now stay in the WebView (false), while partner.example.net, which
        // only starts with that host, is handled outside (true).
        assertFalse(command("https://partner.example/other"));
        assertTrue(command("https://partner.example.net/x"));

        command("qrscanner2://?mode=1");
        assertEquals("1", ((HashMap) shadowOf(app).getNextStartedActivity().getSerializableExtra("params")).get("mode"));
        command("opentab://qrscanner://?title=t");
        assertEquals(QRScannerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The keywords spot2023 and devset2023 open the spot and developer settings screens.
        assertTrue(command(server.url("/search_list.do?keyword=spot2023")));
        assertEquals(SpotSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(command(server.url("/search_list.do?keyword=devset2023")));
        assertEquals(DevSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 2: other apps, the browser and pages that stay inside. */
    @Test
    public void linksGoToOtherAppsOrStayInside() {
        // A page on the server's host stays inside: false lets the WebView load it.
        assertFalse(command(server.url("/inside.do")));
        // openBrowser=0 keeps an outside page in the WebView.
        assertFalse(command("https://elsewhere.example/x?openBrowser=0"));
        // Other outside pages are handed to a view intent carrying the same URL.
        assertTrue(command("https://elsewhere.example/x"));
        assertEquals("https://elsewhere.example/x", shadowOf(app).getNextStartedActivity().getDataString());
        // market: links are handed on unchanged.
        command("market://details?id=a.b");
        assertEquals("market://details?id=a.b", shadowOf(app).getNextStartedActivity().getDataString());
        command("opentab://https://news.example/1");
        assertEquals("https://news.example/1", shadowOf(app).getNextStartedActivity().getDataString());
        command("intent://scan#Intent;scheme=zxing;package=com.other.app;end");
        assertEquals("market://details?id=com.other.app", shadowOf(app).getNextStartedActivity().getDataString());
        // A custom-scheme link is handled (true) and started with the same data.
        assertTrue(command("visitkoreaapp://open"));
        assertEquals("visitkoreaapp://open", shadowOf(app).getNextStartedActivity().getDataString());
        // a page elsewhere that names a listed host in its query is elsewhere; a cut-off intent link opens nothing
        assertTrue(command("https://search.example/?q=tourportal.example"));
        assertEquals("https://search.example/?q=tourportal.example", shadowOf(app).getNextStartedActivity().getDataString());
        // A listed host stays inside even though it is not the server's host.
        assertFalse(command("https://tourportal.example/x"));
        // Without the closing ;end, the intent link is still consumed (true), but nothing is
        // started.
        assertTrue(command("intent://scan#Intent;scheme=zxing;package=com.other.app"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job 2: app:// and location: commands answer the page; photoupload keeps the callback name. */
    @Test
    public void appAndLocationCommands() {
        // checkNotificationEnabled answers through evaluated JavaScript rather than loadUrl.
        command("app://checkNotificationEnabled");
        assertEquals("javascript:setNotificationEnabled(true)", shadowOf(web.mWebView).getLastEvaluatedJavascript());

        // Without the background location permission, the permission library's activity is
        // started.
        assertTrue(command("app://checkBackgroundLocationPermission"));
        assertEquals("com.gun0912.tedpermission.TedPermissionActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Once location is granted, getXY answers with the fused provider's last fix as
        // setXY(lat,lng), here 37.5 and 127.0.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.FUSED_PROVIDER);
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.FUSED_PROVIDER, here);
        command("location:?getXY=");
        assertEquals("javascript:setXY(37.5,127.0)", shadowOf(web.mWebView).getLastEvaluatedJavascript());

        // photoupload stores the callback name; with no callback it falls back to returnPhotoImg.
        assertTrue(command("photoupload:?callback=setPhoto"));
        assertEquals("setPhoto", web.imageUploadCallbackJsFuncName);
        command("photoupload:");
        assertEquals("returnPhotoImg", web.imageUploadCallbackJsFuncName);
    }

    /** Job 2: the browser-data keywords clear the cache, or everything and reload. */
    @Test
    public void browserDataKeywords() {
        // The keyword decodes from %23 and %24 to ##clear-browser-cache$$, which clears the cache
        // and confirms with a toast.
        command(server.url("/search.do?keyword=%23%23clear-browser-cache%24%24"));
        assertTrue(shadowOf(web.mWebView).wasClearCacheCalled());
        assertEquals("브라우저 캐시 삭제 완료", ShadowToast.getTextOfLatestToast());
        // The reload count is taken as a baseline, so only the all-data command's reload is
        // counted.
        int reloads = shadowOf(web.mWebView).getReloadInvocations();
        // The all-data keyword also clears form data and reloads once; the looper is idled because
        // that work is posted.
        command(server.url("/search.do?keyword=%23%23clear-browser-alldata%24%24"));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(web.mWebView).wasClearFormDataCalled());
        assertEquals("브라우저 전체 데이터 삭제 완료", ShadowToast.getTextOfLatestToast());
        assertEquals(reloads + 1, shadowOf(web.mWebView).getReloadInvocations());
    }

    /** Job 2: offline a retry/exit prompt; on mobile data without consent the data prompt, whose "사용" goes on. */
    @Test
    public void networkPrompts() {
        // With neither network connected, the link is held (true) and a prompt with a retry button
        // is shown.
        network(false, false);
        assertTrue(command(server.url("/a.do")));
        AlertDialog offline = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("재시도", offline.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // With mobile data only and no consent stored, the data prompt is shown instead.
        network(false, true);
        command(server.url("/a.do"));
        AlertDialog data = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.check_mobile_alert_msg), shadowOf(data).getMessage().toString());
        // The negative button is the one that consents: it stores allow.cellula as true, after
        // which the same link loads normally (false).
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("allow.cellula", false));
        assertFalse(command(server.url("/a.do")));
    }

    /** Job 5: a window the page opens hands its links to the browser; JS dialogs answer the page. */
    @Test
    public void popupWindowsAndJsDialogs() {
        ActivityChromeClient chrome = (ActivityChromeClient) shadowOf(web.mWebView).getWebChromeClient();
        // onCreateWindow expects a Message whose obj is a WebViewTransport, and puts the new
        // pop-up WebView into it.
        Message message = Message.obtain(new android.os.Handler(android.os.Looper.getMainLooper()));
        message.obj = web.mWebView.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(web.mWebView, false, true, message));
        WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
        assertTrue(shadowOf(popup).getWebViewClient() instanceof PopupWebViewClient);
        // The pop-up's client hands its links to a view intent.
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://share.example/p");
        assertEquals("https://share.example/p", shadowOf(app).getNextStartedActivity().getDataString());

        // A JsResult with a no-op receiver; getResult reports what the dialog's button confirmed.
        JsResult result = new JsResult(r -> { });
        // The confirm shows a dialog, and its positive button confirms the result.
        chrome.onJsConfirm(web.mWebView, "", "삭제할까요?", result);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(result.getResult());
    }

    /** Job 6: pulling down from the top shows the header with a message, then reloads once far enough. */
    @Test
    public void pullToRefresh() {
        WebViewGestureListener gestures = new WebViewGestureListener(web);
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100, 0);
        MotionEvent move = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, 200, 0);
        // A distanceY of -50 is a 50 px pull downward: the header shows one of its listed
        // messages, but the pull is too short to refresh.
        assertTrue(gestures.onScroll(down, move, 0, -50));
        assertEquals(View.VISIBLE, web.refreshHeaderView.getVisibility());
        String shown = web.refreshHeaderView.messageView.getText().toString();
        assertTrue(web.refreshHeaderView.messages.stream().anyMatch(m -> m.text.equals(shown)));
        assertFalse(web.isRefresh);
        int reloads = shadowOf(web.mWebView).getReloadInvocations();
        // A 1000 px pull passes the limit, so the translation is clamped to
        // maxRefreshHeaderHeight, the refresh starts, the page reloads once and the dim layer
        // appears.
        gestures.onScroll(down, move, 0, -1000);
        assertEquals(web.maxRefreshHeaderHeight, web.mWebView.getTranslationY(), 0f);
        assertTrue(web.isRefresh);
        assertEquals(reloads + 1, shadowOf(web.mWebView).getReloadInvocations());
        assertEquals(View.VISIBLE, web.findViewById(R.id.dim_view).getVisibility());

        // Finishing the page ends the refresh: the dim layer and header hide and the page slides
        // back to 0.
        client.onPageFinished(web.mWebView, server.url("/event/1.do"));
        assertEquals(View.GONE, web.findViewById(R.id.dim_view).getVisibility());
        assertEquals(View.INVISIBLE, web.refreshHeaderView.getVisibility());
        assertEquals(0f, web.mWebView.getTranslationY(), 0f);

        // the header's bubbles stop with the screen
        gestures.onScroll(down, move, 0, -50);
        // A short pull starts every animator of the header; destroying the screen must stop all of
        // them.
        assertTrue(web.refreshHeaderView.animators.values().stream().allMatch(AnimatorSet::isRunning));
        screen.pause().stop().destroy();
        assertTrue(web.refreshHeaderView.animators.values().stream().noneMatch(AnimatorSet::isRunning));
    }

    /**
     * Presses a button of the latest dialog, then idles the main looper so the work the click
     * posts runs before the assertions.
     */
    private static void click(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private boolean command(String url) {
        // The same call the WebView makes for a navigation; true means the screen took the URL and
        // the WebView must not load it.
        return client.shouldOverrideUrlLoading(web.mWebView, url);
    }

    /** The web screen as IntroActivity's push path starts it, for a returning user on Wi-Fi. */
    static ActivityController<WebActivity> open(App app, String link) throws Exception {
        // Registers the permission library's content provider under this app's authority.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.calvirio.kr.tedpermissionprovider");
        java.lang.reflect.Field location = VKLocationManager.class.getDeclaredField("instance");  // one per process
        location.setAccessible(true);
        // Nulling the static instance makes the next screen create a new location manager, so each
        // screen starts from a fresh one.
        location.set(null, null);
        // Wi-Fi only, so no mobile-data prompt interferes.
        network(app, true, false);
        // apply() updates the in-memory preferences at once, so the intro built next already reads
        // both flags.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("permission.confirm.201910", true).putBoolean("push.confirm.202208", true).apply();
        // setup() runs the intro, which is expected to start the web screen; that intent is taken
        // from the shadow application and used to build WebActivity.
        Robolectric.buildActivity(IntroActivity.class, new Intent(app, IntroActivity.class).putExtra("KTO_PUSH_SERVICE_KEY", link)).setup();
        return Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private void network(boolean wifi, boolean mobile) {
        network(app, wifi, mobile);
    }

    static void network(App app, boolean wifi, boolean mobile) {
        // Both network types are set on each call, so one call fully defines the state; (false,
        // true) means mobile data only.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    private static NetworkInfo info(int type, boolean connected) {
        // The connected flag sets both the detailed state and the state, so they always agree; the
        // subtype is 0 and the network is marked available.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
