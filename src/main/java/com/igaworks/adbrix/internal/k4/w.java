package com.igaworks.adbrix.internal.k4;

/**
 * Adds no members to S3.h; it only marks the type.
 */
public interface w extends kotlin.coroutines.CoroutineContext.Element {
}
