/*
 * Supplies device and user identifiers read from Config, generating and storing some on first use.
 * getUuid, getIgawId and getAdid are lazy: each reads its stored value and, when empty, derives
 * one and writes it back, so later calls return the same value. Several identifiers are always
 * null or false here.
 */
package com.igaworks.adbrix.internal.provider;

import com.igaworks.adbrix.internal.config.Config;
import com.igaworks.adbrix.internal.config.ConfigKey;
import com.igaworks.adbrix.internal.crypto.HashUtil;
import com.igaworks.adbrix.internal.text.Strings;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import java.util.UUID;

public class DefaultIdentityProvider implements IdentityProvider
{
	private final Config config;

	public DefaultIdentityProvider(Config config)
	{
		this.config = config;
	}

	@Override public String getVendorId()
	{
		return null;
	}

	@Override public String getInstallId()
	{
		return null;
	}

	@Override public String getGaid()
	{
		return config.getString(ConfigKey.STRING_GAID.getKey(), null);
	}

	/**
	 * A random UUID is created only when none is stored, then written to Config so the same value
	 * is returned afterwards.
	 */
	@Override public String getUuid()
	{
		String uuid = config.getString(ConfigKey.STRING_UUID.getKey(), null);
		if(ObjectChecker.isEmpty(uuid))
		{
			uuid = UUID.randomUUID().toString();
			config.putString(ConfigKey.STRING_UUID.getKey(), uuid);
		}

		return uuid;
	}

	@Override public boolean isTrackingAllowed()
	{
		return false;
	}

	@Override public String getDfnId()
	{
		return config.getString(ConfigKey.STRING_DFN_ID.getKey(), null);
	}

	/**
	 * When unset, derives the ID by priority: a hash of the advertising ID with a fixed suffix,
	 * else the DFN ID prefixed with "iga:", else a hash of the UUID with the suffix. For example,
	 * with no advertising ID and a DFN ID of "abc", the result is "iga:abc". The result is stored
	 * and reused.
	 */
	@Override public String getIgawId()
	{
		String igawId = config.getString(ConfigKey.STRING_IGAW_ID.getKey(), null);
		if(ObjectChecker.isEmpty(igawId))
		{
			String googleAdvertisingId = getGaid();
			String dfnId = getDfnId();
			String uuid = getUuid();

			if(ObjectChecker.isNotEmpty(googleAdvertisingId))
			{
				igawId = "iga:" + HashUtil.hash(googleAdvertisingId + "!gaWrk");
			}
			else if(ObjectChecker.isNotEmpty(dfnId))
			{
				igawId = Strings.concat("iga:", dfnId);
			}
			else
			{
				igawId = "iga:" + HashUtil.hash(uuid + "!gaWrk");
			}

			config.putString(ConfigKey.STRING_IGAW_ID.getKey(), igawId);
		}

		return igawId;
	}

	@Override public boolean isLimitAdTracking()
	{
		return false;
	}

	@Override public String getAppSetId()
	{
		return null;
	}

	@Override public boolean isAdidOptOut()
	{
		return config.getBoolean(ConfigKey.BOOLEAN_ADID_OPT_OUT.getKey(), false);
	}

	@Override public String getWebId()
	{
		return null;
	}

	/**
	 * When unset, uses the advertising ID, or "uuid:" plus the UUID if there is none, and stores
	 * it; the stored value is not recomputed if the advertising ID appears later.
	 */
	@Override public String getAdid()
	{
		String adid = config.getString(ConfigKey.STRING_ADID.getKey(), null);
		if(ObjectChecker.isEmpty(adid))
		{
			adid = getGaid();
			if(!ObjectChecker.isNotEmpty(adid))
				adid = Strings.concat("uuid:", getUuid());

			config.putString(ConfigKey.STRING_ADID.getKey(), adid);
		}

		return adid;
	}
}
