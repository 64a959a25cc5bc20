/*
 * Wraps one of two deferred calls as a Provider, and the constructor decides which. The
 * FirebaseApp constructor sets kind 0, and get passes that app and the context to FirebaseApp.b;
 * the String constructor sets kind 1, and get passes the context and key to
 * DefaultHeartBeatController.b. value holds the FirebaseApp or the String to match.
 */
package com.igaworks.adbrix.internal.firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.inject.Provider;

public final class LazyProvider implements Provider {
    public final int kind;
    public final Context context;
    public final Object value;

    public LazyProvider(Context context, String key) {
        this.kind = 1;
        this.context = context;
        this.value = key;
    }

    @Override // com.google.firebase.inject.Provider
    public final Object get() {
        switch (kind) {
            case 0:
                return FirebaseApp.b((FirebaseApp) value, context);
            default:
                return DefaultHeartBeatController.b(context, (String) value);
        }
    }

    public LazyProvider(FirebaseApp firebaseApp, Context context) {
        this.kind = 0;
        this.value = firebaseApp;
        this.context = context;
    }
}
