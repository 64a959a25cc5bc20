package com.igaworks.adbrix.internal.k4;

/**
 * Single accessor returning an S3.j.
 */
public interface x {
    kotlin.coroutines.CoroutineContext b();
}
