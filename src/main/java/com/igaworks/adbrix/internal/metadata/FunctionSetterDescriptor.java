package com.igaworks.adbrix.internal.metadata;

import kotlin.jvm.functions.Function1;

/**
 * A simple function that can also be used as a Function1.
 */
public interface FunctionSetterDescriptor extends SimpleFunctionDescriptor, Function1 {}
