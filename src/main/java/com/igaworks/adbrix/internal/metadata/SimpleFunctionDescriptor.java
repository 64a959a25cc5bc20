/*
 * Function descriptor subtype with no extra members; FunctionSetterDescriptor builds on it.
 */
package com.igaworks.adbrix.internal.metadata;

public interface SimpleFunctionDescriptor extends FunctionDescriptor {}
