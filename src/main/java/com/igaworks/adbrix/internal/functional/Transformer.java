/*
 * Declares a single-method mapping from one object to another.
 */
package com.igaworks.adbrix.internal.functional;

public interface Transformer {
    Object apply(Object input);
}
