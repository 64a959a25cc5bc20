/*
 * Checks that App.getUploadUrl is built from the server.base system property.
 */
package com.calvirio.kr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void serverBaseIsASetting() {
        System.setProperty("server.base", "http://127.0.0.1:1");
        try {
            // The expected result is the base followed by "/MobileUpload.do".
            assertEquals("http://127.0.0.1:1/MobileUpload.do", App.getUploadUrl());
        } finally {
            // The property is cleared in finally, so other tests never see it.
            System.clearProperty("server.base");
        }
    }
}
