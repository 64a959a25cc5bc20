/*
 * Captures a snapshot of device facts (locale, country, display size, model, OS, charging and
 * debug state) once, in the constructor, and serves them through plain getters. Values never
 * refresh, so a new instance is needed to observe changes such as plugging in a charger. Country
 * comes from the SIM's network when usable and otherwise from the default locale.
 */
package com.igaworks.adbrix.internal.provider;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.util.DeviceInfo;
import com.igaworks.adbrix.internal.util.ObjectChecker;
import com.igaworks.adbrix.internal.util.SystemInfo;

import java.util.Locale;

public class DefaultDeviceProfile implements DeviceProfile
{
	private static final String TAG = "DefaultDeviceProfileProvider";

	private final Logger logger;

	private final String localeId;
	private final String country;
	private final int apiLevel;
	private final String language;
	private final String timezone;
	private final int displayWidth;
	private final int displayHeight;
	private final boolean debuggable;
	private final boolean tablet;
	private final boolean charging;
	private final String platform;
	private final String model;
	private final String manufacturer;
	private final String osVersion;

	public DefaultDeviceProfile(Context context)
	{
		// Assigned first because detectCountry, called later in this constructor, logs through it
		// on failure.
		this.logger = Adbrix.getInstance().getLogger();

		this.localeId = DeviceInfo.getLocaleId();
		this.manufacturer = DeviceInfo.getManufacturer();
		this.osVersion = DeviceInfo.getOsVersion();
		this.tablet = DeviceInfo.isTablet(context);
		// Fixed platform code reported for every device.
		this.platform = "and";
		this.model = SystemInfo.getModelInfo(context).getModel();
		this.timezone = SystemInfo.getTimezone(context);
		this.language = normalizeLanguage(DeviceInfo.getLocale(context));
		this.country = detectCountry(context);
		this.apiLevel = DeviceInfo.getApiLevel();
		this.displayWidth = DeviceInfo.getDisplayWidth(context);
		this.charging = SystemInfo.isCharging(context);
		this.displayHeight = DeviceInfo.getDisplayHeight(context);
		this.debuggable = DeviceInfo.isDebuggable(context);

	}

	/**
	 * Upper-cases the locale's language with Locale.US so the result does not depend on the device
	 * locale's casing rules; for example "ko" becomes "KO", and an empty language becomes null.
	 */
	private String normalizeLanguage(Locale locale)
	{
		String language = locale.getLanguage();
		if(ObjectChecker.isEmpty(language))
			return null;

		return language.toUpperCase(Locale.US);
	}

	@Override public String getOsVersion()
	{
		return osVersion;
	}

	@Override public boolean isDebuggable()
	{
		return debuggable;
	}

	@Override public String getTimezone()
	{
		return timezone;
	}

	@Override public boolean isCharging()
	{
		return charging;
	}

	@Override public String getPlatform()
	{
		return platform;
	}

	@Override public boolean isTablet()
	{
		return tablet;
	}

	@Override public String getCountry()
	{
		return country;
	}

	@Override public String getLocaleId()
	{
		return localeId;
	}

	@Override public int getDisplayWidth()
	{
		return displayWidth;
	}

	@Override public int getDisplayHeight()
	{
		return displayHeight;
	}

	@Override public String getLanguage()
	{
		return language;
	}

	@Override public String getModel()
	{
		return model;
	}

	@Override public int getApiLevel()
	{
		return apiLevel;
	}

	@Override public String getManufacturer()
	{
		return manufacturer;
	}

	/**
	 * Uses the network country ISO only when the SIM is ready and the phone is not CDMA; for
	 * example "kr" is returned as "KR". Otherwise, or when that value is empty or any call throws,
	 * it falls back to the default locale's country.
	 */
	private String detectCountry(Context context)
	{
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY &&
					telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
			{
				String country = telephonyManager.getNetworkCountryIso();
				if(!ObjectChecker.isEmpty(country))
					return country.toUpperCase(Locale.US);
			}
		}
		catch(Exception e)
		{
			logger.w(TAG, e);
		}

		return Locale.getDefault().getCountry();
	}
}
