/*
 * Contract for the set of device and user identifiers and the tracking flags.
 */
package com.igaworks.adbrix.internal.provider;

public interface IdentityProvider
{
	public String getVendorId();

	public String getInstallId();

	public String getGaid();

	public String getUuid();

	public boolean isTrackingAllowed();

	public String getDfnId();

	public String getIgawId();

	public boolean isAdidOptOut();

	public boolean isLimitAdTracking();

	public String getAppSetId();

	public String getAdid();

	public String getWebId();
}
