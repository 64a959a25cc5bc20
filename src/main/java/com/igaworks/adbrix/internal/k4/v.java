package com.igaworks.adbrix.internal.k4;

/**
 * Holds no state. a and b differ only by identity, so compare them with ==.
 */
public final class v implements kotlin.coroutines.CoroutineContext.Key {
    public static final v a = new v();
    public static final v b = new v();
}
