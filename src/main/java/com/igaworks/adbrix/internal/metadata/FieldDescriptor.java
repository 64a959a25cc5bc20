/*
 * Joins the const and lateinit property flags with FieldMarker; declares nothing new.
 */
package com.igaworks.adbrix.internal.metadata;

import com.igaworks.adbrix.internal.function.FieldMarker;

public interface FieldDescriptor extends PropertyFlags, FieldMarker {}
