/*
 * One-argument counterpart of PropertyGetter whose get and getDelegate take an Object; it is also
 * a Function1.
 */
package com.igaworks.adbrix.internal.metadata;

import kotlin.jvm.functions.Function1;

public interface PropertySetter extends PropertyFlags, Function1 {
    Object get(Object value);
    Object getDelegate(Object value);
    PropertySetterDescriptor getGetter();
}
