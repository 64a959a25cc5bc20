/*
 * Defers a lookup until get is called, chosen by kind: 0 casts source to String for
 * ComponentDiscovery.a, and any other kind casts it to FirebaseApp for FirebaseInstallations.e. A
 * source of the wrong type for its kind throws ClassCastException inside get.
 */
package com.igaworks.adbrix.internal.components;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentDiscovery;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallations;

public final class DiscoveryProvider implements Provider {
    public final int kind;
    public final Object source;

    public DiscoveryProvider(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override // com.google.firebase.inject.Provider
    public final Object get() {
        switch (kind) {
            case 0:
                return ComponentDiscovery.a((String) source);
            default:
                return FirebaseInstallations.e((FirebaseApp) source);
        }
    }
}
