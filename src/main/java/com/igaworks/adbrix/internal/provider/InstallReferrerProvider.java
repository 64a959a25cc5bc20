/*
 * Contract for fetching install referrer data and signalling the callback when done.
 */
package com.igaworks.adbrix.internal.provider;

import com.igaworks.adbrix.internal.callback.InstallReferrerCallback;

public interface InstallReferrerProvider
{
	public void fetchInstallReferrer(InstallReferrerCallback callback);
}
