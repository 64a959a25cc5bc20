package com.calvirio.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import com.calvirio.kr.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registerPostsTheDeviceOnceAndKeepsItsIds() {
        App app = App.getApp();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userId", "kim").apply();

        assertEquals("tok-1", GCMServerUtilities.register(app, "tok-1", true));
        Map<String, String> sent = server.on("/Push.do").get(0).params();
        assertEquals("setDeviceInfo", sent.get("method"));
        assertEquals("A", sent.get("osType"));
        assertEquals("kim", sent.get("userId"));
        assertEquals("Y", sent.get("pushYn"));
        assertEquals("tok-1", GCMServerUtilities.getRegistrationId());

        // a token already sent is not sent again
        assertNull(GCMServerUtilities.register(app, "tok-1", false));
        assertEquals(1, server.on("/Push.do").size());
    }
}
