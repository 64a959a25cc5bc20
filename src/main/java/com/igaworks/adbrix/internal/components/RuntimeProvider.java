/*
 * Defers a call on a ComponentRegistrar until get runs: kind 0 passes it to ComponentRuntime.c,
 * any other kind to ComponentRuntime.Builder.a. Registrar and kind are final, so every get repeats
 * the same static call.
 */
package com.igaworks.adbrix.internal.components;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.inject.Provider;

public final class RuntimeProvider implements Provider {
    public final int kind;
    public final ComponentRegistrar registrar;

    public RuntimeProvider(ComponentRegistrar componentRegistrar, int kind) {
        this.kind = kind;
        this.registrar = componentRegistrar;
    }

    @Override // com.google.firebase.inject.Provider
    public final Object get() {
        switch (kind) {
            case 0:
                return ComponentRuntime.c(registrar);
            default:
                return ComponentRuntime.Builder.a(registrar);
        }
    }
}
