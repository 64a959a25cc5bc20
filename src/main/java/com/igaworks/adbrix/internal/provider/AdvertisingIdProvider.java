/*
 * Contract for fetching the advertising ID asynchronously and handing it to a callback.
 */
package com.igaworks.adbrix.internal.provider;

import com.igaworks.adbrix.internal.callback.AdvertisingIdCallback;

public interface AdvertisingIdProvider
{
	public void requestAdvertisingId(AdvertisingIdCallback callback);
}
