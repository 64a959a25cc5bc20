package com.igaworks.adbrix.internal.metadata;

import com.igaworks.adbrix.internal.function.Callback;

/**
 * A simple function that can also be used as a Callback.
 */
public interface FunctionSetterDescriptor extends SimpleFunctionDescriptor, Callback {}
