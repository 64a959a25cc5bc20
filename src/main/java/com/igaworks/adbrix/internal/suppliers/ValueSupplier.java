/*
 * Declares a no-argument source of a single object value.
 */
package com.igaworks.adbrix.internal.suppliers;

public interface ValueSupplier {
    Object get();
}
