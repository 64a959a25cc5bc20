package com.igaworks.adbrix.internal.metadata;

import com.igaworks.adbrix.internal.function.Callback;

/**
 * Each lookup takes a receiver value; getGetter returns a setter descriptor.
 */
public interface PropertySetter extends PropertyFlags, Callback {
    Object get(Object value);
    Object getDelegate(Object value);
    PropertySetterDescriptor getGetter();
}
