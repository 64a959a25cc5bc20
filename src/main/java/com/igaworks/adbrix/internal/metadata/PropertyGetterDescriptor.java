package com.igaworks.adbrix.internal.metadata;

import kotlin.jvm.functions.Function0;

/**
 * Getter accessor that can also be used as a Function0.
 */
public interface PropertyGetterDescriptor  extends AccessorDescriptor, Function0 {}
