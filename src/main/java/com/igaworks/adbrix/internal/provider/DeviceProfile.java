/*
 * Read-only view of device attributes such as OS, locale, display and hardware details.
 */
package com.igaworks.adbrix.internal.provider;

public interface DeviceProfile
{
	public String getOsVersion();

	public boolean isDebuggable();

	public String getTimezone();

	public boolean isCharging();

	public String getPlatform();

	public boolean isTablet();

	public String getCountry();

	public String getLocaleId();

	public int getDisplayWidth();

	public int getDisplayHeight();

	public String getLanguage();

	public String getModel();

	public int getApiLevel();

	public String getManufacturer();
}
