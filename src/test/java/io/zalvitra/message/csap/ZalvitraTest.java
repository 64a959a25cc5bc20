/*
 * Robolectric tests of Zalvitra's setup and member calls against a local BackendServer. setUp
 * points the process-wide SDK at a fresh server and clears the static authenticated flag.
 * configureWithKey then writes a key into the manifest meta-data, calls configure and drains, so
 * the AUTH request and any DEVICE_INFO or location log are sent before a test inspects them. Tests
 * check which request bodies arrive at each path, in order through body(). They also check which
 * warnings are logged under Zalvitra.TAG when a call is refused or a field is empty.
 */
package io.zalvitra.message.csap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.calvirio.kr.backend.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import org.robolectric.shadows.ShadowLog;

import sdk.message.core.internal.common.ApiPaths;
import sdk.message.core.internal.storage.ServiceKeyProvider;

@RunWith(RobolectricTestRunner.class)
public class ZalvitraTest {
    private static final String KEY = "service-key-1";
    /**
     * warned() matches this text exactly, so any change to the logged wording fails these tests.
     */
    private static final String AUTH_FAILURE = "Authentication failure. Check the Service Key and PackageName in SDK configuration.";

    private Application app;
    private Zalvitra zalvitra;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // getInstance returns the one process-wide object, so its executor and preferences carry
        // over between tests.
        zalvitra = Zalvitra.getInstance();
        System.setProperty("zalvitra.key", KEY);
        server = new BackendServer().start();
        // The SDK is one per process, made when an App first configured it: point it at this
        // server, and start unauthenticated as a new process does.
        Zalvitra.baseUrl = Zalvitra.eventUrl = Zalvitra.recommendUrl = server.url("");
        Zalvitra.authenticated = false;
    }

    @After
    public void tearDown() throws Exception {
        drain();
        Zalvitra.authenticated = false;
        server.stop();
        System.clearProperty("zalvitra.key");
    }

    /** Gives the app a service key where ServiceKeyProvider reads it, and configures again. */
    private void configureWithKey(String key) throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString(ServiceKeyProvider.SERVICE_KEY_NAME, key);
        // Overwrites the meta-data on each call; builderKeyAuthenticatesWithoutAStoredKey passes
        // null to leave no usable key there.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        Zalvitra.configure(app, new ZalvitraConfig());
        drain();
    }

    /** Waits until every task queued on the SDK's serial executor has run. */
    private void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        zalvitra.executor.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private static boolean warned(String message) {
        // Compares whole messages, not substrings. Tests call ShadowLog.clear() first when only
        // warnings logged afterwards should count.
        return ShadowLog.getLogsForTag(Zalvitra.TAG).stream().anyMatch(log -> log.msg.equals(message));
    }

    private JsonObject body(String path, int index) {
        List<BackendServer.Received> received = server.on(path);
        // index counts requests to that path in arrival order and throws if fewer have arrived.
        return JsonParser.parseString(received.get(index).bodyText()).getAsJsonObject();
    }

    @Test
    public void withoutKeyAppConfiguresAndCallsStopAtAuthentication() throws Exception {
        // App.onCreate configured the SDK: the failure is logged and the settings are stored.
        assertTrue(warned(AUTH_FAILURE));
        // -1 would show that nothing was stored; 3 is the importance written when the app
        // configured the SDK.
        assertEquals(3, zalvitra.preferences.getInt(app.getString(R.string.KEY_VARIABLE_PUSH_IMPORTANCE), -1));

        ShadowLog.clear();
        zalvitra.setServiceLogin("u1");
        drain();
        assertTrue(warned(AUTH_FAILURE));
        // The server is new for each test, so an empty list means no request of any kind left the
        // SDK.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void memberCallsReachTheServerAfterAuthentication() throws Exception {
        configureWithKey(KEY);
        // The AUTH body carries the key as apiKey; DEVICE_INFO is sent once after authentication
        // succeeds.
        assertEquals(KEY, body(ApiPaths.AUTH, 0).get("apiKey").getAsString());
        assertTrue(Zalvitra.authenticated);
        assertEquals(1, server.on(ApiPaths.DEVICE_INFO).size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        zalvitra.setMemberJoin(activity, "u1", "join");
        zalvitra.setServiceLogin("u1");
        zalvitra.setMember("u1", "GOLD", "m", "20", "T");
        drain();

        // setMemberJoin was queued first, so its MJ event is EVENT_LOG index 0 and setMember's MC
        // event is index 1.
        JsonObject join = body(ApiPaths.EVENT_LOG, 0);
        assertEquals("MJ", join.get("eventType").getAsString());
        assertEquals("u1", join.get("memberId").getAsString());
        assertEquals("join", join.get("screenId").getAsString());
        JsonObject login = body(ApiPaths.SERVICE_LOGIN, 0);
        assertEquals("u1", login.get("memberId").getAsString());
        // The same installId links the login request to the join event.
        assertEquals(join.get("installId"), login.get("installId"));
        JsonObject member = body(ApiPaths.EVENT_LOG, 1);
        assertEquals("MC", member.get("eventType").getAsString());
        assertEquals("u1", member.get("memberId").getAsString());
        // The sex value passed as "m" arrives as "M"; the other fields arrive as given.
        assertEquals(JsonParser.parseString("{\"memberId\":\"u1\",\"nm\":\"GOLD\",\"sex\":\"M\",\"bd\":\"20\",\"mp\":\"T\"}"),
                member.get("memberInfo"));
        assertEquals(KEY, member.get("apiKey").getAsString());
    }

    @Test
    public void emptyFieldsAndMemberBeforeLoginSendNothing() throws Exception {
        configureWithKey(KEY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The empty nm is warned about before any drain, so this check runs at once; the other
        // warnings are only checked after the drain.
        zalvitra.setMember("u1", "", "M", "20", "T");
        assertTrue(warned("The value of setMember is empty."));
        zalvitra.setMemberJoin(activity, "u1", "");
        // A blank id counts as empty, so no login takes place and the setMember call that follows
        // is refused for lack of a login.
        zalvitra.setServiceLogin(" ");
        zalvitra.setMember("u1", "GOLD", "M", "20", "T");
        drain();

        assertTrue(warned("The value of screenId is empty."));
        assertTrue(warned("MemberId variable is empty. You need to check the value."));
        assertTrue(warned("This function is available after calling setServiceLogin. Please use it after calling setServiceLogin."));
        assertTrue(server.on(ApiPaths.EVENT_LOG).isEmpty());
        assertTrue(server.on(ApiPaths.SERVICE_LOGIN).isEmpty());
    }

    @Test
    public void keyTheServerRefusesLeavesCallsUnauthenticated() throws Exception {
        // The server refuses any key other than KEY: one AUTH request arrives, the flag stays
        // false, and no DEVICE_INFO follows.
        configureWithKey("another-key");
        assertEquals(1, server.on(ApiPaths.AUTH).size());
        assertFalse(Zalvitra.authenticated);

        ShadowLog.clear();
        zalvitra.setServiceLogin("u1");
        drain();
        assertTrue(warned(AUTH_FAILURE));
        assertTrue(server.on(ApiPaths.SERVICE_LOGIN).isEmpty());
        assertTrue(server.on(ApiPaths.DEVICE_INFO).isEmpty());
    }

    @Test
    public void builderKeyAuthenticatesWithoutAStoredKey() throws Exception {
        // apiKey is a static field, so the finally block resets it even when configuration fails,
        // keeping it out of other tests.
        ZalvitraConfig.Builder.apiKey = KEY;
        try {
            configureWithKey(null);
        } finally {
            ZalvitraConfig.Builder.apiKey = null;
        }
        assertEquals(KEY, body(ApiPaths.AUTH, 0).get("apiKey").getAsString());
    }

    @Test
    public void grantedLocationIsSentAtConfigure() throws Exception {
        // Permissions and a last GPS location are set before configure, so the LC event is the
        // first EVENT_LOG; latitude is compared with a delta of 0.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        configureWithKey(KEY);
        JsonObject location = body(ApiPaths.EVENT_LOG, 0);
        assertEquals("LC", location.get("eventType").getAsString());
        assertEquals(37.5, location.getAsJsonObject("deviceInfo").get("latitude").getAsDouble(), 0);
    }
}
