package com.igaworks.adbrix.internal.coroutines;

/**
 * Adds no members to CoroutineContext.Element; it only marks the type.
 */
public interface ContextElement extends kotlin.coroutines.CoroutineContext.Element {
}
