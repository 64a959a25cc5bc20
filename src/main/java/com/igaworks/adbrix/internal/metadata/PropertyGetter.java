package com.igaworks.adbrix.internal.metadata;

import com.igaworks.adbrix.internal.function.Getter;

/**
 * Read access to a property value, its delegate and its getter.
 */
public interface PropertyGetter extends PropertyFlags, Getter {
    Object get();
    Object getDelegate();
    PropertyGetterDescriptor getGetter();
}
