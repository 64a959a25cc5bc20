/*
 * Runs IntroActivity under Robolectric against a local BackendServer and follows it to the
 * activity it starts next. Tests set stored flags and the shadow network state before launch,
 * answer dialogs by clicking the latest one, and read started intents from the shadow application,
 * comparing their link extra with URLs from server.url. Background steps post back to the main
 * looper, so nextStarted and the bundle check poll with a 10 second deadline. PushSettings is
 * shared by the whole process and is cleared after each test.
 */
package com.calvirio.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calvirio.kr.backend.BackendServer;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.push.PushSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private BackendServer server;
    private App app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, stopped in tearDown; every expected link is built from
        // its url method.
        server = new BackendServer().start();
        app = (App) RuntimeEnvironment.getApplication();
        // The intro's consent and mobile-data flags are read from and written to the default
        // preferences file.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Android creates the manifest's providers at start; Robolectric does so on first use
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.calvirio.kr.tedpermissionprovider");
    }

    @After
    public void tearDown() {
        server.stop();
        // PushSettings is a process-wide singleton, as in the app: leave it as found
        PushSettings.INSTANCE.prefs.edit().clear().commit();
    }

    /** First run on mobile data: permission panel, grant, consent, data prompt, web screen. */
    @Test
    public void firstRunReachesTheWebScreen() {
        // Granted before launch, so the permission request that follows ends with all three
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher()).setup().get();
        // With no stored confirmation the permission panel is shown first.
        View panel = intro.findViewById(R.id.layout_permission);
        assertEquals(View.VISIBLE, panel.getVisibility());

        ((LinearLayout) panel).getChildAt(2).performClick();
        // The click starts the permission activity; building it runs the request, and idling the
        // main looper delivers the result back to the intro.
        Robolectric.buildActivity(TedPermissionActivity.class, nextStarted()).setup();
        ShadowLooper.idleMainLooper();
        // The confirmation is saved and, with notifications granted, push is switched on.
        assertTrue(prefs.getBoolean("permission.confirm.201910", false));
        assertTrue(PushSettings.INSTANCE.isPushEnabled());

        answer(DialogInterface.BUTTON_POSITIVE);  // ad push consent
        assertTrue(PushSettings.INSTANCE.isAdvPushEnabled());
        answer(DialogInterface.BUTTON_POSITIVE);  // use mobile data
        assertTrue(prefs.getBoolean("allow.cellula", false));

        // Only after both dialogs are answered is the web screen started, with the main page in
        // its link extra.
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url("/main/main.do"), web.getStringExtra("link"));
        // Building the web screen from that intent loads the same link into its WebView.
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(server.url("/main/main.do"), shadowOf(screen.mWebView).getLastLoadedUrl());
    }

    @Test
    public void deniedNotificationsTurnPushOffAndDeclinedConsentAdPush() {
        // Notifications are left ungranted here, and the denial is fed by hand below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher()).setup().get();
        ((LinearLayout) intro.findViewById(R.id.layout_permission)).getChildAt(2).performClick();
        TedPermissionActivity ask = Robolectric.buildActivity(TedPermissionActivity.class, nextStarted()).setup().get();
        // Result -1 is PackageManager.PERMISSION_DENIED, given for POST_NOTIFICATIONS with request
        // code 10.
        ask.onRequestPermissionsResult(10, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {-1});
        ShadowLooper.idleMainLooper();
        assertFalse(PushSettings.INSTANCE.isPushEnabled());
        // Declining ad push still records that consent was asked, and ad push stays off.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("push.confirm.202208", false));
        assertFalse(PushSettings.INSTANCE.isAdvPushEnabled());
    }

    /** A returning user on Wi-Fi goes straight on; a deep link's url and a push link are opened. */
    @Test
    public void returningUserOpensDeepLinkAndPushLink() {
        // Stored flags plus Wi-Fi mean no panel, consent question or data prompt stands before the
        // web screen.
        returningUserOnWifi();
        // The url query parameter /event/1.do is resolved against the server, giving
        // server.url("/event/1.do").
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("visitkoreaapp://open?url=/event/1.do"));
        Robolectric.buildActivity(IntroActivity.class, view).setup();
        assertEquals(server.url("/event/1.do"), nextStarted().getStringExtra("link"));

        // The push key holds notice/2.do with no leading slash, yet the expected link is
        // server.url("/notice/2.do").
        Intent push = new Intent(app, IntroActivity.class).putExtra("KTO_PUSH_SERVICE_KEY", "notice/2.do");
        Robolectric.buildActivity(IntroActivity.class, push).setup();
        assertEquals(server.url("/notice/2.do"), nextStarted().getStringExtra("link"));

        // A plain launch opens the main page; the same running activity then gets a second push
        // through onNewIntent.
        IntroActivity running = Robolectric.buildActivity(IntroActivity.class, launcher()).setup().get();
        assertEquals(server.url("/main/main.do"), nextStarted().getStringExtra("link"));
        PlatformInfo.baseUrl = null;  // as in a new process: a push link reaching the open screen still gets the server
        running.onNewIntent(new Intent(app, IntroActivity.class).putExtra("KTO_PUSH_SERVICE_KEY", "notice/3.do"));
        assertEquals(server.url("/notice/3.do"), nextStarted().getStringExtra("link"));
    }

    /** With no network, the offline dialog retries; declining mobile data leaves the choice unsaved. */
    @Test
    public void offlineDialogRetries() {
        returningUserOnWifi();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile are both disconnected, so the offline dialog appears instead of a
        // started screen.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        Robolectric.buildActivity(IntroActivity.class, launcher()).setup();
        AlertDialog offline = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The offline dialog's positive button carries the retry label.
        assertEquals("재시도", offline.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Mobile data comes back before retry is pressed.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        answer(DialogInterface.BUTTON_POSITIVE);
        // A dialog is still showing after the retry; it is left unanswered, so allow.cellula stays
        // false.
        assertNotNull(ShadowAlertDialog.getLatestDialog());
        assertFalse(prefs.getBoolean("allow.cellula", false));
    }

    /** The bundle buttons: clear removes the site folder, init posts the checksums to the server. */
    @Test
    public void bundleCheckPostsToTheServer() throws Exception {
        returningUserOnWifi();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher()).setup().get();
        // Takes the main page's start off the queue, so the later nextStarted sees only the start
        // that follows the bundle check.
        nextStarted();
        // The folder is made first so its removal by the patch layout's second child can be seen.
        App.getSiteDir().mkdirs();
        ((LinearLayout) intro.findViewById(R.id.layout_patch)).getChildAt(1).performClick();
        assertFalse(App.getSiteDir().exists());

        ((Button) ((LinearLayout) intro.findViewById(R.id.layout_patch)).getChildAt(2)).performClick();
        // The bundle request is sent off the main thread, so the server's log is polled every 20
        // ms for up to 10 seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (server.on("/app/bundle/").isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20);
        assertEquals("A", server.on("/app/bundle/").get(0).params().get("os"));
        // Once the check is done the intro goes on to the main page.
        assertEquals(server.url("/main/main.do"), nextStarted().getStringExtra("link"));
    }

    private Intent launcher() {
        // Matches the launcher entry: main action, launcher category, intro class.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, IntroActivity.class);
    }

    private void returningUserOnWifi() {
        // Both consent flags are set as after a finished first run, so the panel and the ad push
        // question are skipped; apply updates the in-memory values at once.
        prefs.edit().putBoolean("permission.confirm.201910", true).putBoolean("push.confirm.202208", true).apply();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi connected keeps the mobile data prompt away; tests that need other networks
        // override it afterwards.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void answer(int which) {
        // Always the most recent dialog, so calls must follow the order the intro shows them.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        // Runs the work the click posted, so the next dialog or start is in place before the
        // caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** The next activity started, once the intro's background steps have run. */
    private Intent nextStarted() {
        // Each pass idles the main looper to run posted work, then checks the start queue; yield
        // lets background threads move on, and after 10 seconds an AssertionError ends the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.yield();
        }
        throw new AssertionError("no activity started");
    }

    /** A device without Wi-Fi, on mobile data: the data prompt, then the web screen. */
    @Test
    public void deviceWithoutWifiAsksForMobileDataThenGoesOn() {
        returningUserOnWifi();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null Wi-Fi entry removes the Wi-Fi that returningUserOnWifi connected, as on hardware
        // with no Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(IntroActivity.class, launcher()).setup();
        // The data prompt is answered yes, and the main page follows.
        answer(DialogInterface.BUTTON_POSITIVE);  // use mobile data
        assertEquals(server.url("/main/main.do"), nextStarted().getStringExtra("link"));
    }
}
