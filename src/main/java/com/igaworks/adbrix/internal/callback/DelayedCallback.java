/*
 * Opens this app's page in the system settings when run, through the activity of the JsBridge it
 * holds.
 */
package com.igaworks.adbrix.internal.callback;

import android.content.Intent;
import android.net.Uri;

import com.igaworks.adbrix.internal.web.JsBridge;

/** Runs after a delay; kind 17 opens the app's settings page from JsBridge.requestPushSetting. */
public final class DelayedCallback implements Runnable {
    public final Object target;
    public final int kind;

    public DelayedCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // run never reads kind, and target must be a JsBridge or the cast throws
        // ClassCastException.
        JsBridge bridge = (JsBridge) target;
        // The "package:" URI picks out this app's settings page.
        bridge.activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                .setData(Uri.parse("package:" + bridge.activity.getPackageName())));
    }
}
