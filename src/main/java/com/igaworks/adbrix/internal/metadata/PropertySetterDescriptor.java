package com.igaworks.adbrix.internal.metadata;

import kotlin.jvm.functions.Function1;

/**
 * Setter accessor that can also be used as a Function1.
 */
public interface PropertySetterDescriptor extends AccessorDescriptor, Function1 {}
