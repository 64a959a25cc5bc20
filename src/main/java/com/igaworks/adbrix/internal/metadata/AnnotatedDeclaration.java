/*
 * Combines Marker with Annotated, adding no members of its own.
 */
package com.igaworks.adbrix.internal.metadata;

public interface AnnotatedDeclaration extends Marker, Annotated { }
