package com.igaworks.adbrix.internal.metadata;

import com.igaworks.adbrix.internal.function.Callback;

/**
 * Setter accessor that can also be used as a Callback.
 */
public interface PropertySetterDescriptor extends AccessorDescriptor, Callback {}
