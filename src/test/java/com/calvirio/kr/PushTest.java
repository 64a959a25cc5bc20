/*
 * Tests how the app receives pushes and reports device data, each against a local BackendServer
 * with notification permission granted. Messages are handed to the messaging service as intents;
 * the tests read posted notifications and their tap intents from the shadow NotificationManager,
 * and poll the server for reports sent off the main thread. Other tests call the GCM listener, the
 * developer settings screen, device registration and the crash handler directly. PushSettings and
 * Constants.isDebugMode are process-wide, so tests that change them put the old values back.
 */
package com.calvirio.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Switch;

import com.calvirio.kr.backend.BackendServer;
import com.calvirio.kr.common.Constants;
import com.calvirio.kr.common.CustomExceptionHandler;
import com.google.firebase.messaging.FirebaseMessaging;
import com.igaworks.adbrix.internal.push.PushSettings;
import com.igaworks.adbrix.internal.storage.NetworkApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private BackendServer server;
    private App app;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start();
        app = App.getApp();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the messaging service with the message as the system hands it on. */
    private static void deliver(Intent intent) {
        // create then startCommand with start id 1 hands the intent to the service as a system
        // delivery would.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Intent message(String from, String... pairs) {
        // The sender goes in from, then the pairs become extras in order: ("category", "c") adds
        // one extra; an odd count throws ArrayIndexOutOfBoundsException on the last key.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", from);
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        return intent;
    }

    private static Bundle notification(String title, String body, String image) {
        // A notification payload with title, body and image; image may be null.
        Bundle n = new Bundle();
        n.putString("title", title);
        n.putString("body", body);
        n.putString("image", image);
        return n;
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Polls every 50 ms while idling the main looper, then asserts the condition, so a timeout
     * after 10 seconds fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text null, so a missing title fails the
        // compare instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void feedbackPushIsNotifiedAndItsExposureSent() throws Exception {
        deliver(message("sender", "category", "uniess-feedback", "title", "Sale", "message", "Half price today",
                "url", "https://tour.example/sale", "campaignId", "c-7"));

        // Read with no wait, so the text-only notification is posted during delivery itself.
        Notification n = posted().get(0);
        assertEquals("Sale", text(n, Notification.EXTRA_TITLE));
        assertEquals("Half price today", text(n, Notification.EXTRA_BIG_TEXT));
        // the tap opens the intro screen with the link and the push data
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://tour.example/sale", tap.getStringExtra("KTO_PUSH_SERVICE_KEY"));
        // pushData holds the message's data pairs as a serializable map, campaign id and category
        // included.
        Map<?, ?> pushData = (Map<?, ?>) tap.getSerializableExtra("pushData");
        assertEquals("c-7", pushData.get("campaignId"));
        assertEquals("uniess-feedback", pushData.get("category"));

        // The exposure report goes out off the main thread; its single request must contain the
        // campaign id.
        await(() -> server.on("/collect/exposure").size() == 1);
        assertTrue(server.on("/collect/exposure").get(0).bodyText().contains("\"campaignId\":\"c-7\""));
    }

    @Test
    public void calendarPushCarriesItsCategory() {
        // A relative url is passed to the tap intent as given.
        deliver(message("sender", "category", "uniess-calendar", "title", "Festival", "message", "Starts tomorrow",
                "url", "/festival"));
        Notification n = posted().get(0);
        assertEquals("Festival", text(n, Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("/festival", tap.getStringExtra("KTO_PUSH_SERVICE_KEY"));
        assertEquals("uniess-calendar", ((Map<?, ?>) tap.getSerializableExtra("pushData")).get("category"));
    }

    @Test
    public void topicNotificationIsPostedAndCheckSpotDropped() {
        // A message from the geo-fence topic carrying checkSpot posts nothing.
        deliver(message("/topics/checkGeoFenceA", "checkSpot", "1").putExtra("notification", notification("x", "y", null)));
        assertEquals(0, posted().size());

        // a notification payload without a url: no link on the tap
        deliver(message("/topics/newsa").putExtra("notification", notification("News", "Read this", null)));
        Notification news = posted().get(0);
        assertEquals("News", text(news, Notification.EXTRA_TITLE));
        assertEquals("Read this", text(news, Notification.EXTRA_BIG_TEXT));
        assertFalse(shadowOf(news.contentIntent).getSavedIntent().hasExtra("KTO_PUSH_SERVICE_KEY"));
    }

    @Test
    public void imagePushFillsTheNotificationViews() throws Exception {
        // An 80 × 40 ARGB bitmap saved as PNG in the cache gives the notification a local image to
        // load.
        File image = new File(app.getCacheDir(), "push.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        deliver(message("direct", "url", "https://tour.example/a")
                .putExtra("notification", notification("Photo", "Look", "file://" + image.getAbsolutePath())));

        // With an image the notification appears later, so it is awaited.
        await(() -> posted().size() == 1);
        Notification n = posted().get(0);
        assertNotNull(n.contentView);
        assertNotNull(n.bigContentView);
        // With an image, custom layouts fill both the collapsed and expanded views.
        assertEquals(R.layout.notification_small, n.contentView.getLayoutId());
        assertEquals(R.layout.notification_big, n.bigContentView.getLayoutId());
    }

    @Test
    public void newTokenIsStored() {
        // PushSettings is one per process: the token is put back for the tests that follow
        String before = PushSettings.INSTANCE.pushToken;
        try {
            // The new token is kept in memory and in PushSettings' preferences under push.token.
            deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-9"));
            assertEquals("tok-9", PushSettings.INSTANCE.pushToken);
            assertEquals("tok-9", PushSettings.INSTANCE.prefs.getString("push.token", null));
        } finally {
            PushSettings.INSTANCE.pushToken = before;
        }
    }

    @Test
    public void gcmTopicsAreNotifiedTheTestTopicOnlyInDebugMode() {
        Bundle data = new Bundle();
        data.putString("message", "test push");
        // Without debug mode the test topic posts nothing while the news topic does.
        new MyGcmListenerService().onMessageReceived("/topics/test", data);
        assertEquals(0, posted().size());
        Bundle news = new Bundle();
        news.putString("message", "news push");
        new MyGcmListenerService().onMessageReceived("/topics/newsa", news);
        assertEquals("news push", text(posted().get(0), Notification.EXTRA_TEXT));
        // A static flag, reset in finally so later tests run without it.
        Constants.isDebugMode = true;
        try {
            new MyGcmListenerService().onMessageReceived("/topics/test", data);
        } finally {
            Constants.isDebugMode = false;
        }
        assertEquals("test push", text(posted().get(0), Notification.EXTRA_TEXT));
    }

    @Test
    public void devScreenSwitchesPushAndSpotOpensTheScannerAndPrintsTheToken() {
        DevSettingActivity screen = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        PushSettings settings = PushSettings.INSTANCE;
        boolean pushBefore = settings.isPushEnabled();
        boolean spotBefore = settings.getPushSpot();

        Switch pushYn = screen.findViewById(R.id.pushYN);
        // The expected state is the opposite of the current one, whatever an earlier test left.
        boolean on = !pushYn.isChecked();
        pushYn.performClick();
        assertEquals(on, settings.isPushEnabled());
        // Real subscribe turns push on and adds topic newsa; unsubscribe undoes both.
        screen.findViewById(R.id.btnRealSubscribe).performClick();
        assertTrue(settings.isPushEnabled() && messaging.topics.contains("newsa"));
        screen.findViewById(R.id.btnRealUnSubscribe).performClick();
        assertFalse(settings.isPushEnabled() || messaging.topics.contains("newsa"));

        // Location service on sets spot push and adds topic checkGeoFenceA; off clears spot.
        screen.findViewById(R.id.btnLocationServiceOn).performClick();
        assertTrue(settings.getPushSpot() && messaging.topics.contains("checkGeoFenceA"));
        screen.findViewById(R.id.btnLocationServiceOff).performClick();
        assertFalse(settings.getPushSpot());

        screen.findViewById(R.id.btnQr).performClick();
        assertEquals(QRScanner2Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // System.out is swapped for a buffer so the printed token can be read, and restored in
        // finally even if the click throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            screen.findViewById(R.id.btnSendToken).performClick();
            ShadowLooper.idleMainLooper();
        } finally {
            System.setOut(stdout);
        }
        // The printed line must carry the token the messaging instance returns.
        assertTrue(printed.toString().contains("token : " + messaging.getToken().getResult()));
        // PushSettings is one per process: left as found for the tests that follow
        settings.setPushEnabled(pushBefore);
        settings.setPushSpot(spotBefore);
    }

    @Test
    public void registerPostsTheDeviceOnceAndKeepsItsIds() {
        // The stored userId is sent along with the device info.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userId", "kim").apply();

        // register returns the token when it sends it; the request to /Push.do carries method
        // setDeviceInfo, os type A and consent Y.
        assertEquals("tok-1", GCMServerUtilities.register(app, "tok-1", true));
        Map<String, String> sent = server.on("/Push.do").get(0).params();
        assertEquals("setDeviceInfo", sent.get("method"));
        assertEquals("A", sent.get("osType"));
        assertEquals("kim", sent.get("userId"));
        assertEquals("Y", sent.get("pushYn"));
        assertEquals("tok-1", GCMServerUtilities.getRegistrationId());

        // a token already sent is not sent again, unless the consent or the user changed
        assertNull(GCMServerUtilities.register(app, "tok-1", true));
        assertEquals(1, server.on("/Push.do").size());
        // Consent turned off sends again with pushYn N; a changed userId then sends again with
        // lee.
        assertEquals("tok-1", GCMServerUtilities.register(app, "tok-1", false));
        assertEquals("N", server.on("/Push.do").get(1).params().get("pushYn"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userId", "lee").apply();
        assertEquals("tok-1", GCMServerUtilities.register(app, "tok-1", false));
        assertEquals("lee", server.on("/Push.do").get(2).params().get("userId"));
    }

    @Test
    public void crashIsStoredAndUploadedAtNextStart() throws Exception {
        // An uncaught exception on a new thread reaches the app's handler, which stores a JSON
        // record in the errors preferences with the exception text as summary.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("bad state");
        });
        crashing.start();
        crashing.join();
        SharedPreferences errors = app.getSharedPreferences("errors", Context.MODE_PRIVATE);
        assertTrue(errors.getAll().values().iterator().next().toString().contains("\"summary\":\"java.lang.IllegalStateException: bad state\""));

        // Stored records are uploaded to /app/report.php as the json parameter, and the store is
        // empty once done.
        new CustomExceptionHandler(app).checkPendingLog();
        await(() -> errors.getAll().isEmpty());
        String report = server.on("/app/report.php").get(0).params().get("json");
        assertTrue(report.contains("java.lang.IllegalStateException: bad state"));
    }

    @Test
    public void refusedExposureFailsWithAnIoError() {
        // The exposure endpoint refuses this map, and postJson turns the refusal into an
        // IOException.
        Map<String, Object> exposure = new HashMap<>();
        exposure.put("environment", "prod");
        assertThrows(IOException.class, () -> NetworkApi.postJson(server.url("/collect/exposure"), exposure));
    }

    @Test
    public void crashOnADeviceWithoutWifiIsStored() throws Exception {
        // a device without Wi-Fi has no Wi-Fi NetworkInfo
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("no wifi");
        });
        crashing.start();
        crashing.join();
        // With no Wi-Fi entry the stored record labels the network Mobile.
        String saved = app.getSharedPreferences("errors", Context.MODE_PRIVATE).getAll().values().iterator().next().toString();
        assertTrue(saved.contains("\"device.network\":\"Mobile\""));
    }
}
