/*
 * Empty tag interface that AnnotatedDeclaration extends.
 */
package com.igaworks.adbrix.internal.metadata;

public interface Marker {}
