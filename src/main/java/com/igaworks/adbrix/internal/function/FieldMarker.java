package com.igaworks.adbrix.internal.function;

/** Tags a descriptor as a backing field. */
public interface FieldMarker {}
