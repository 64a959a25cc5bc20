/*
 * Keeps the user's custom properties as a JSON object that is restored from Config on construction
 * and written back on change. Custom keys get a "c:" prefix, while three reserved keys are stored
 * as given. A hash of the serialized object detects real changes: only a change issues a new
 * snapshot ID, persists the properties and reports true to the callback. provide() wraps the
 * current properties for sending.
 */
package com.igaworks.adbrix.internal.provider;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.callback.UserPropertyCallback;
import com.igaworks.adbrix.internal.config.Config;
import com.igaworks.adbrix.internal.config.ConfigKey;
import com.igaworks.adbrix.internal.json.PrefixedJSONObject;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.text.Strings;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPropertyProvider implements ValueProvider
{
	private static final String TAG = "UserPropertyProvider";

	/**
	 * Reserved keys are stored without the "c:" prefix.
	 */
	private static final String USER_ID_KEY = "abx:user_id";
	private static final String AGE_KEY = "abx:age";
	private static final String GENDER_KEY = "abx:gender";

	private final Config config;
	private final Logger logger;

	private PrefixedJSONObject userProperties;
	/**
	 * Hash code of the serialized properties at the last known state, used to tell whether a put
	 * changed anything.
	 */
	private int hash;
	/**
	 * Random ID that changes each time the properties change, identifying the current set.
	 */
	private String snapshotId;

	public UserPropertyProvider(Config config)
	{
		this.config = config;
		this.logger = Adbrix.getInstance().getLogger();

		loadFromConfig();
	}

	private boolean isReservedKey(String key)
	{
		if(USER_ID_KEY.equals(key))
			return true;
		else if(AGE_KEY.equals(key))
			return true;
		else if(GENDER_KEY.equals(key))
			return true;

		return false;
	}

	/**
	 * Restores the snapshot ID and properties from Config, or starts with an empty object, and
	 * records the starting hash so the first set call compares against it.
	 */
	private void loadFromConfig()
	{
		snapshotId = config.getString(ConfigKey.STRING_USER_PROPERTY_SNAPSHOT_ID.getKey(), null);

		JSONObject userProperties = config.getJSONObject(ConfigKey.JSON_OBJECT_USER_PROPERTY.getKey(), null);
		try
		{
			// Restore the user properties stored in config
			if(ObjectChecker.isNotNull(userProperties))
			{
				this.userProperties = new PrefixedJSONObject(userProperties);
				hash = this.userProperties.toString().hashCode();
			}
			else // No user properties stored in config yet
			{
				this.userProperties = new PrefixedJSONObject();
				hash = this.userProperties.toString().hashCode();
			}
		}
		catch(JSONException e)
		{
			logger.w(TAG, e);
		}
	}

	private void persist()
	{
		if(ObjectChecker.isNotNull(userProperties))
			config.putJSONObject(ConfigKey.JSON_OBJECT_USER_PROPERTY.getKey(), userProperties);
	}

	/**
	 * Clears every property and issues a new snapshot ID, then persists the empty object.
	 */
	public void reset()
	{
		userProperties.clear();
		hash = userProperties.toString().hashCode();
		snapshotId = newSnapshotId();
		persist();
	}

	/**
	 * Returns a fresh wrapper holding the live properties under "user_properties" with "ci" set to
	 * null.
	 */
	@Override public JSONObject provide()
	{
		SafeJSONObject userProperties = new SafeJSONObject();
		try
		{
			userProperties.put("user_properties", this.userProperties);
			userProperties.put("ci", null);
		}
		catch(JSONException e)
		{
			logger.w(TAG, e);
		}

		return userProperties;
	}

	/**
	 * Prefixes non-reserved keys, so "level" is stored as "c:level" while "abx:age" stays as is.
	 * Putting the same value again leaves the serialized form, and so the hash, unchanged, and the
	 * callback receives false.
	 */
	public void setProperty(String key, Object value, UserPropertyCallback callback)
	{
		key = ObjectChecker.isFalse(isReservedKey(key)) ? Strings.concat("c:", key) : key;

		try
		{
			userProperties.put(key, value);
		}
		catch(JSONException e)
		{
			logger.w(TAG, e);
		}

		// Comparing serialized hashes catches additions, edits and removals alike.
		int newHash = userProperties.toString().hashCode();
		if(newHash != hash)
		{
			hash = newHash;
			snapshotId = newSnapshotId();
			config.putString(ConfigKey.STRING_USER_PROPERTY_SNAPSHOT_ID.getKey(), snapshotId);
			persist();
			logger.i(TAG, "userProperty is changed. snapShotId: " + snapshotId);

			if(ObjectChecker.isNotNull(callback))
				callback.onComplete(true);
		}
		else
		{
			if(ObjectChecker.isNotNull(callback))
				callback.onComplete(false);
		}
	}

	private String newSnapshotId()
	{
		return UUID.randomUUID().toString();
	}

	public boolean hasProperty(String key)
	{
		return userProperties.has(key);
	}

	/**
	 * Applies every non-null key before one hash comparison, so the callback is invoked at most
	 * once and reports true if the batch changed anything. Keys are cast to String.
	 */
	public void setProperties(Map map, UserPropertyCallback callback)
	{
		for(Object property : map.keySet())
		{
			if(ObjectChecker.isNull(property))
				continue;

			Object value = map.get(property);

			String key = (String) property;
			key = ObjectChecker.isFalse(isReservedKey(key)) ? Strings.concat("c:", key) : key;

			try
			{
				userProperties.put(key, value);
			}
			catch(JSONException e)
			{
				logger.w(TAG, e);
			}
		}

		int newHash = userProperties.toString().hashCode();
		if(newHash != hash)
		{
			hash = newHash;
			snapshotId = newSnapshotId();
			config.putString(ConfigKey.STRING_USER_PROPERTY_SNAPSHOT_ID.getKey(), snapshotId);
			persist();
			logger.i(TAG, "userProperty is changed. snapShotId: " + snapshotId);

			if(ObjectChecker.isNotNull(callback))
				callback.onComplete(true);
		}
		else
		{
			if(ObjectChecker.isNotNull(callback))
				callback.onComplete(false);
		}
	}

	/**
	 * Expects the stored key, such as "c:level"; a missing key is logged and yields null.
	 */
	public Object getProperty(String key)
	{
		try
		{
			return userProperties.get(key);
		}
		catch(JSONException e)
		{
			logger.w(TAG, e);
			return null;
		}
	}
}
