/*
 * Adds const and lateinit queries to Kotlin's KCallable.
 */
package com.igaworks.adbrix.internal.metadata;

public interface PropertyFlags extends kotlin.reflect.KCallable {
    boolean isConst();
    boolean isLateinit();
}
