/*
 * Subtype of Annotated that adds no members of its own.
 */
package com.igaworks.adbrix.internal.metadata;

public interface Annotatable extends Annotated { }
