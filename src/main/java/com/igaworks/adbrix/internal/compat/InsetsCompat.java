/*
 * Static pass-throughs to Android platform APIs: creating WindowInsets builders, setting
 * system-window and stable insets on a builder, enabling TLS session tickets and binding a service
 * with an Executor. No state is kept between calls.
 */
package com.igaworks.adbrix.internal.compat;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Insets;
import android.net.ssl.SSLSockets;
import android.view.WindowInsets;

import java.util.concurrent.Executor;

import javax.net.ssl.SSLSocket;

public abstract class InsetsCompat {
    public static WindowInsets.Builder createEmptyInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder createInsetsBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void setSystemInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void enableSessionTickets(SSLSocket sslSocket) {
        // Always passes true, so this can only turn tickets on, never off.
        SSLSockets.setUseSessionTickets(sslSocket, true);
    }

    public static boolean bindServiceCompat(Context context, Intent intent, ServiceConnection serviceConnection, int flags, Executor executor) {
        // Reorders the arguments into the platform's intent, flags, executor, connection order and
        // returns the platform's bind result.
        return context.bindService(intent, flags, executor, serviceConnection);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }
}
