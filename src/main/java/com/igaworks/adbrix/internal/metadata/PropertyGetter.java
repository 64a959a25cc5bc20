/*
 * Argument-free property read that returns the value, delegate or getter descriptor, and is also a
 * Function0.
 */
package com.igaworks.adbrix.internal.metadata;

import kotlin.jvm.functions.Function0;

public interface PropertyGetter extends PropertyFlags, Function0 {
    Object get();
    Object getDelegate();
    PropertyGetterDescriptor getGetter();
}
