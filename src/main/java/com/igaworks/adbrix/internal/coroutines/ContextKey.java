package com.igaworks.adbrix.internal.coroutines;

/**
 * Holds no state. FIRST and SECOND differ only by identity, so compare them with ==.
 */
public final class ContextKey implements kotlin.coroutines.CoroutineContext.Key {
    /**
     * equals is not overridden, so a new ContextKey never equals FIRST or SECOND.
     */
    public static final ContextKey FIRST = new ContextKey();
    public static final ContextKey SECOND = new ContextKey();
}
