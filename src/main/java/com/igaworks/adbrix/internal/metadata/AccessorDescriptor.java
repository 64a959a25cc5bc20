/*
 * Marks function descriptors that act as property accessors; adds no members.
 */
package com.igaworks.adbrix.internal.metadata;

public interface AccessorDescriptor extends FunctionDescriptor {}
