package com.igaworks.adbrix.internal.metadata;

import com.igaworks.adbrix.internal.function.Getter;

/**
 * Getter accessor that can also be used as a Getter.
 */
public interface PropertyGetterDescriptor  extends AccessorDescriptor, Getter {}
