/*
 * Adapts a stored value to ComponentFactory: create passes that value and the container to one of
 * Component's static methods, picked by the kind fixed in the constructor. Kinds 0 to 3 each
 * select their own method, and any other kind falls back to Component.a.
 */
package com.igaworks.adbrix.internal.components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class ComponentCreator implements ComponentFactory {
    public final int kind;
    public final Object value;

    public ComponentCreator(Object component, int kind) {
        this.kind = kind;
        this.value = component;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(ComponentContainer container) {
        switch (kind) {
            case 0:
                return Component.c(value, container);
            case 1:
                return Component.e(value, container);
            case 2:
                return Component.d(value, container);
            case 3:
                return Component.b(value, container);
            default:
                return Component.a(value, container);
        }
    }
}
