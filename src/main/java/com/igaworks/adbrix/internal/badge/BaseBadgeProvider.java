/*
 * Abstract Badger implementation with an empty body; it adds no fields or methods.
 */
package com.igaworks.adbrix.internal.badge;

public abstract class BaseBadgeProvider implements com.igaworks.adbrix.internal.badger.Badger {
}
