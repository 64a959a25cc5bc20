/*
 * Robolectric tests of the SDK's push path. push() builds a data bundle, receive() delivers it
 * through the app's messaging service, and the tests check the posted notification through the
 * shadow notification manager, plus the activities started, the broadcasts sent and the event logs
 * that reach a local BackendServer. setUp points the SDK's URLs at that server, puts the service
 * key in the app's manifest meta-data, configures the SDK and drains its executor. Server-side
 * work runs on that executor, so logs() and several tests call drain() before reading what the
 * server received. tearDown drains again before the server stops.
 */
package io.zalvitra.message.csap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.calvirio.kr.IntroActivity;
import com.calvirio.kr.MyFirebaseMessagingService;
import com.calvirio.kr.backend.BackendServer;
import com.calvirio.kr.backend.ZreceiverEndpoints;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import sdk.message.core.internal.common.ApiPaths;
import sdk.message.core.internal.storage.PreferenceStore;
import sdk.message.core.internal.storage.ServiceKeyProvider;

@RunWith(RobolectricTestRunner.class)
public class ZalvitraReceiverTest {
    /**
     * The same key goes both into the system property and into the manifest meta-data in setUp.
     */
    private static final String KEY = "service-key-1";
    /**
     * Tag under which tests look up posted notifications; the id is the push's "n" value, so
     * push("7") is found at (TAG, 7).
     */
    private static final String TAG = "push_notification_tag";

    private Application app;
    private BackendServer server;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("zalvitra.key", KEY);
        server = new BackendServer().start();
        // The chained assignment sends base, event and recommend requests to the one local server,
        // so server.on(path) can see each of them.
        Zalvitra.baseUrl = Zalvitra.eventUrl = Zalvitra.recommendUrl = server.url("");
        Bundle metaData = new Bundle();
        metaData.putString(ServiceKeyProvider.SERVICE_KEY_NAME, KEY);
        // Writes the key into the package's application meta-data in the shadow package manager,
        // under ServiceKeyProvider.SERVICE_KEY_NAME.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        Zalvitra.configure(app, new ZalvitraConfig());
        // configure queues its work on the executor; draining here lets that work finish before
        // any test starts.
        drain();
        notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        // Images the test server returns by name: an 80x40 wide picture and a 16x16 icon. Names
        // not put here, such as missing.png, serve as the failure case.
        ZreceiverEndpoints.IMAGES.put("wide.png", png(80, 40));
        ZreceiverEndpoints.IMAGES.put("icon.png", png(16, 16));
    }

    @After
    public void tearDown() throws Exception {
        drain();
        // authenticated is static on Zalvitra, so it is reset here or it would carry into the next
        // test.
        Zalvitra.authenticated = false;
        // IMAGES is static as well and is emptied for the same reason.
        ZreceiverEndpoints.IMAGES.clear();
        server.stop();
        System.clearProperty("zalvitra.key");
    }

    /**
     * Builds a solid blue PNG of the given size by compressing an ARGB_8888 bitmap at quality 100;
     * these bytes are what the server returns for an image request.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Queues a latch countdown on the SDK's executor and waits for it. The tests treat its return
     * as the point where earlier queued work has run, and the assert fails if this takes more than
     * 20 seconds.
     */
    private void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Zalvitra.getInstance().executor.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /**
     * For example, image("icon.png") gives server.url(IMAGE + "?name=icon.png"), an absolute URL
     * that the SDK downloads from the test server.
     */
    private String image(String name) {
        return server.url(ZreceiverEndpoints.IMAGE + "?name=" + name);
    }

    /** A Zalvitra push's data as the server sends it. */
    private Bundle push(String id, String... pairs) {
        Bundle data = new Bundle();
        data.putString("service", "zalvitra");
        data.putString("n", id);
        data.putString("title", "Festival");
        data.putString("body", "Tonight at the palace");
        // pairs are read two at a time as key then value, so an odd count throws at pairs[i + 1].
        // A pair can overwrite a default such as "title".
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    /** A push as FCM delivers it: MESSAGING_EVENT to the app's messaging service. */
    private void receive(Bundle extras) {
        // Starts the service with a MESSAGING_EVENT intent carrying the extras, the way Firebase
        // delivers a push. Idling the main looper then runs whatever the service posted to the
        // main thread.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private List<JsonObject> logs(String eventType) throws InterruptedException {
        // Drains first so that queued event uploads have been sent. It then parses each EVENT_LOG
        // body and keeps those of the given eventType; the tests use "PR" for delivery and "PO"
        // for open.
        drain();
        return server.on(ApiPaths.EVENT_LOG).stream().map(r -> JsonParser.parseString(r.bodyText()).getAsJsonObject())
                .filter(o -> o.get("eventType").getAsString().equals(eventType)).toList();
    }

    private Intent lastBroadcast(String event) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from the newest broadcast back, matching an action equal to the package name plus
        // the event suffix, and returns null if none matches.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((app.getPackageName() + event).equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    @Test
    public void zalvitraPushIsPostedWithItsParts() throws Exception {
        // The importance is read under Zalvitra's own key (KEY_VARIABLE_PUSH_IMPORTANCE).
        Zalvitra.getInstance().preferences.edit().putInt(app.getString(R.string.KEY_VARIABLE_PUSH_IMPORTANCE), 4).commit();
        // Each pa_ value is a JSON array with one entry per button. pa_uri has one entry while
        // pa_type_tp has two, and the test still expects two buttons.
        Bundle data = push("7", "l_icon", image("icon.png"), "img_url", image("wide.png"), "b_title", "Big", "b_body", "Bigger body",
                "pa_type_tp", "[\"pa_uri\",\"pa_none\"]", "pa_title", "[\"Open\",\"Later\"]", "pa_uri", "[\"visitkoreaapp://event\"]",
                "ac_color", "#FF0000", "pn_bc", "3", "cid", "c1", "type", "T", "push_msg_cnt", "1", "url_link", "visitkoreaapp://main");

        receive(data);

        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification(TAG, 7);
        assertEquals("default_notification_channel", n.getChannelId());
        NotificationChannel channel = notifications.getNotificationChannels().get(0);
        assertEquals("General", channel.getName().toString());
        // 4 comes from the preference written above; configure alone stores 3, as ZalvitraTest
        // checks.
        assertEquals(4, channel.getImportance());
        assertEquals("Big", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("Bigger body", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals("Festival", n.tickerText.toString());
        assertNotNull(n.getLargeIcon());
        // Either extra is accepted, since the big picture may be held as a Bitmap or as an Icon
        // depending on the platform level.
        assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE) || n.extras.containsKey(Notification.EXTRA_PICTURE_ICON));
        // Two image requests are expected: one for l_icon and one for img_url.
        assertEquals(2, server.on(ZreceiverEndpoints.IMAGE).size());
        // "#FF0000" in ac_color is parsed to Color.RED, and pn_bc "3" becomes the badge number.
        assertEquals(Color.RED, n.color);
        assertEquals(3, n.number);
        assertEquals(2, n.actions.length);
        assertEquals("Open", n.actions[0].title.toString());
        // The content intent wraps several intents: the first opens IntroActivity with the cid,
        // the second carries url_link as its data.
        Intent[] click = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(IntroActivity.class.getName(), click[0].getComponent().getClassName());
        assertEquals("c1", click[0].getStringExtra("cid"));
        assertEquals("visitkoreaapp://main", click[1].getDataString());
        // the delivery is logged to the SDK's server
        assertEquals("c1", logs("PR").get(0).getAsJsonArray("pushCampaigns").get(0).getAsJsonObject().get("campaignKey").getAsString());
        // the tap opens the app, which logs the open
        Robolectric.buildActivity(IntroActivity.class, click[0]).setup();
        // Launching IntroActivity with the saved click intent is what produces the PO log checked
        // here.
        assertEquals("c1", logs("PO").get(0).getAsJsonArray("pushCampaigns").get(0).getAsJsonObject().get("campaignKey").getAsString());

        // a new token reaches the SDK's server
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-7"))
                .create().startCommand(0, 1);
        // The token upload runs on the executor, so the test drains before checking PUSH_TOKEN.
        drain();
        assertTrue(server.on(ApiPaths.PUSH_TOKEN).get(0).bodyText().contains("tok-7"));
    }

    @Test
    public void clickIntentOpensTheAppAndItsLinkAndLogsTheOpen() throws Exception {
        // setClass makes the click broadcast explicit, so it reaches ZalvitraFirebaseReceiver
        // directly without any notification being posted first.
        app.sendBroadcast(new Intent("io.zalvitra.action.PUSH_CLICKED").setClass(app, ZalvitraFirebaseReceiver.class)
                .putExtras(push("8", "cid", "c2", "type", "T", "push_msg_cnt", "1", "url_link", "visitkoreaapp://main")));
        ShadowLooper.idleMainLooper();

        // started together: the link on top of the app (the newest comes first)
        assertEquals("visitkoreaapp://main", shadowOf(app).getNextStartedActivity().getDataString());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("c2", opened.getStringExtra("cid"));
        assertEquals("c2", logs("PO").get(0).getAsJsonArray("pushCampaigns").get(0).getAsJsonObject().get("campaignKey").getAsString());
    }

    @Test
    public void otherPushesAreLeftToTheAppAndDeletedMessagesNotShown() throws Exception {
        Bundle other = push("9");
        other.putString("service", "other");
        // handleRemoteMessage returns false when it leaves a message to the app: here for a
        // service other than "zalvitra", and for null.
        assertFalse(ZalvitraFirebaseMessagingService.handleRemoteMessage(app, new RemoteMessage(other)));
        assertFalse(ZalvitraFirebaseMessagingService.handleRemoteMessage(app, null));
        Bundle deleted = push("9");
        // A deleted_messages push is still marked "zalvitra", yet nothing is posted, as the zero
        // count below shows.
        deleted.putString("message_type", "deleted_messages");
        receive(deleted);
        assertEquals(0, notifications.size());

        // the app's own calendar push is posted once, by the app: FCM's broadcast of it reaches no receiver
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Bundle calendar = new Bundle();
        calendar.putString("category", "uniess-calendar");
        calendar.putString("title", "Lantern festival");
        receive(calendar);
        // Sending the raw RECEIVE broadcast as well checks that it adds no second notification, so
        // the count stays at 1.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(calendar));
        ShadowLooper.idleMainLooper();
        assertEquals(1, notifications.size());
        assertEquals("Lantern festival", notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The calendar push is not a Zalvitra push, so no PR event is logged.
        assertTrue(logs("PR").isEmpty());
    }

    @Test
    public void imagesThatCantBeHadFallBackAndTheBigIconAloneIsThePicture() throws Exception {
        // missing.png is not in IMAGES, so both downloads fail. Without a picture, b_body goes
        // into EXTRA_BIG_TEXT, there is no large icon, and the unparsable ac_color leaves color at
        // 0.
        receive(push("10", "img_url", image("missing.png"), "l_icon", image("missing.png"), "b_title", "Big", "b_body", "Bigger body",
                "ac_color", "not a colour"));
        Notification n = notifications.getNotification(TAG, 10);
        assertEquals("Bigger body", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(n.getLargeIcon());
        assertEquals(0, n.color);

        // With only b_l_icon set, that image is expected as the big picture and b_title as the big
        // title.
        receive(push("11", "b_l_icon", image("wide.png"), "b_title", "Big", "b_body", "Bigger body"));
        n = notifications.getNotification(TAG, 11);
        assertTrue(n.extras.get(Notification.EXTRA_PICTURE) != null || n.extras.get(Notification.EXTRA_PICTURE_ICON) != null);
        assertEquals("Big", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
    }

    @Test
    public void actionButtonDeleteAndCancelIntentsAreHandled() throws Exception {
        receive(push("12", "pa_type_tp", "[\"pa_uri\",\"pa_none\"]", "pa_title", "[\"Open\",\"Later\"]",
                "pa_uri", "[\"visitkoreaapp://event\"]", "url_link", "visitkoreaapp://main", "cid", "c3", "type", "T", "push_msg_cnt", "1"));
        Notification n = notifications.getNotification(TAG, 12);
        // Sending the first action, a pa_uri button, removes notification 12 and broadcasts
        // PUSH_NOTIFICATION_OPENED with pa_uri[0] as deep_link.
        n.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(notifications.getNotification(TAG, 12));
        assertEquals("visitkoreaapp://event", lastBroadcast(".intent.PUSH_NOTIFICATION_OPENED").getStringExtra("deep_link"));

        receive(push("13", "pa_type_tp", "[\"pa_none\"]", "pa_title", "[\"Later\"]", "cid", "c4", "type", "T", "push_msg_cnt", "1"));
        // A pa_none button also removes its notification.
        notifications.getNotification(TAG, 13).actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(notifications.getNotification(TAG, 13));

        receive(push("14", "cid", "c5", "type", "T", "push_msg_cnt", "1"));
        // The drain lets the stored campaign list take c5 before the delete intent is fired.
        drain();
        assertTrue(Zalvitra.getInstance().preferences.getString(PreferenceStore.KEY_PUSH_CAMPAIGN_LIST, "").contains("c5"));
        // The delete intent broadcasts PUSH_NOTIFICATION_DELETED with the cid and removes c5 from
        // the stored list; the drain after it waits for the executor to finish before the list is
        // checked.
        notifications.getNotification(TAG, 14).deleteIntent.send();
        ShadowLooper.idleMainLooper();
        drain();
        assertEquals("c5", lastBroadcast(".intent.PUSH_NOTIFICATION_DELETED").getStringExtra("cid"));
        assertFalse(Zalvitra.getInstance().preferences.getString(PreferenceStore.KEY_PUSH_CAMPAIGN_LIST, "").contains("c5"));

        // CANCEL_NOTIFICATION carries the id as "nid" and is sent without a target class;
        // afterwards notification 14 must be gone.
        app.sendBroadcast(new Intent("io.zalvitra.action.CANCEL_NOTIFICATION").putExtra("nid", 14));
        ShadowLooper.idleMainLooper();
        assertNull(notifications.getNotification(TAG, 14));
    }
}
