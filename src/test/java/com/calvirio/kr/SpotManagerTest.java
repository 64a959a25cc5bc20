/*
 * Checks that SpotManager posts a notification when a location falls inside a spot's radius, and
 * exercises the spot settings screen built on it. Setup starts a backend, grants the notification
 * and location permissions, and loads two spots through upgrade. It also clears the recent-notify
 * record so that notifications from earlier tests cannot suppress new ones. Locations are GPS
 * fixes stamped with the current time, and notifications are read back from the shadow
 * NotificationManager.
 */
package com.calvirio.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Switch;

import com.calvirio.kr.backend.BackendServer;
import com.calvirio.kr.common.SpotManager;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.igaworks.adbrix.internal.push.PushSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpotManagerTest {
    private App app;
    private SpotManager spots;
    private BackendServer server;

    @Before
    public void loadSpots() throws Exception {
        // the push settings report their changes to the server
        server = new BackendServer().start();
        app = App.getApp();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        spots = SpotManager.getSpotManager();
        // upgrade must accept the list (true); radius is in metres, 500 for the Palace and 300 for
        // the Tower.
        assertTrue(spots.upgrade(new JSONObject("{\"spots\":["
                + "{\"title\":\"Palace\",\"text\":\"Gyeongbokgung\",\"link\":\"https://tour.example/p?id=1\","
                + "\"lat\":37.5796,\"lng\":126.9770,\"radius\":500,\"createdat\":1700000000},"
                + "{\"title\":\"Tower\",\"text\":\"N Seoul Tower\",\"link\":\"https://tour.example/t\","
                + "\"lat\":37.5512,\"lng\":126.9882,\"radius\":300,\"createdat\":1700000000}]}")));
        // Clears the record of spots already notified, which the once-per-day rule consults, so
        // each test starts able to notify.
        spots.clearRecentNotify();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void spotInsideItsRadiusIsNotifiedOncePerDay() {
        // About 60 m from the Palace point (0.0004° north, 0.0005° east), well inside its 500 m
        // radius, and over 3 km from the Tower.
        spots.checkNearSpot(app, at(37.5800, 126.9775));
        Notification n = posted().get(0);
        assertEquals("Palace", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The spot link already has a query, so utm_medium=AOS is appended with &; the link
        // travels in the notification's intent under the same extra key that IntroActivity's push
        // path receives in WebActivityTest.
        assertEquals("https://tour.example/p?id=1&utm_medium=AOS",
                shadowOf(n.contentIntent).getSavedIntent().getStringExtra("KTO_PUSH_SERVICE_KEY"));

        // already notified within 24 h: not again
        spots.checkNearSpot(app, at(37.5800, 126.9775));
        // 420 m from the Tower, outside its 300 m radius
        spots.checkNearSpot(app, at(37.5550, 126.9882));
        assertEquals(1, posted().size());
        // Only the Palace is recorded as notified.
        assertEquals(1, spots.getRecentNotify().size());
    }

    @Test
    public void spotWithoutRadiusTakesTheDefault() throws Exception {
        // A spot with no radius field must still be accepted.
        assertTrue(spots.upgrade(new JSONObject("{\"spots\":[{\"title\":\"Market\",\"text\":\"Gwangjang\","
                + "\"link\":\"https://tour.example/m\",\"lat\":37.5700,\"lng\":127.0100,\"createdat\":1700000000}]}")));
        // 1 km away, inside the 2000 m default
        spots.checkNearSpot(app, at(37.5790, 127.0100));
        // Market comes first: the point is about 3 km from the Palace and further from the Tower,
        // so neither of those is in range.
        assertEquals("Market", String.valueOf(posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void spotScreenTestNotifyUsesTheLastLocation() {
        // The last known location is set about 35 m from the Tower, inside its 300 m radius, and
        // the test-notify button is expected to use it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(37.5515, 126.9880));
        // the permission library finds the app through its content provider, which the system starts
        Robolectric.setupContentProvider(TedPermissionProvider.class);
        SpotSettingActivity screen = Robolectric.buildActivity(SpotSettingActivity.class).setup().get();

        // Saved so it can be restored at the end.
        boolean spotBefore = PushSettings.INSTANCE.getPushSpot();
        Switch spotPush = screen.findViewById(R.id.pushYN);
        // Clicking the switch turns spot push on; the reset button turns it off again.
        spotPush.performClick();
        assertTrue(PushSettings.INSTANCE.getPushSpot());
        screen.findViewById(R.id.btnResetSpotPush).performClick();
        assertFalse(PushSettings.INSTANCE.getPushSpot());

        screen.findViewById(R.id.btnTestNotify).performClick();
        // The test notification is not posted synchronously; 30 s of main-looper time lets its
        // delayed post run.
        assertEquals(0, posted().size());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("Tower", String.valueOf(posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        screen.findViewById(R.id.btnListNotify).performClick();
        // The list button logs each recent notify under the tag "setting", with the spot title at
        // the end.
        assertTrue(ShadowLog.getLogsForTag("setting").get(0).msg.endsWith("/Tower"));
        screen.findViewById(R.id.btnClearAll).performClick();
        assertTrue(spots.getRecentNotify().isEmpty());

        // The permissions granted in setup make the check answer with the "has permission" toast.
        screen.findViewById(R.id.btnTestPermission).performClick();
        assertEquals("권한이 있습니다.", ShadowToast.getTextOfLatestToast());
        // PushSettings is one per process: left as found for the tests that follow
        PushSettings.INSTANCE.setPushSpot(spotBefore);
    }
}
