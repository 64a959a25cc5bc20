package com.igaworks.adbrix.internal.coroutines;

/**
 * Single accessor returning a coroutine context.
 */
public interface CoroutineContextOwner {
    /**
     * The only member; implementers supply the context they run with.
     */
    kotlin.coroutines.CoroutineContext getCoroutineContext();
}
