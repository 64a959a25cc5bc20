/*
 * Contract for components that produce a single value on demand.
 */
package com.igaworks.adbrix.internal.provider;

public interface ValueProvider
{
	public Object provide();
}
