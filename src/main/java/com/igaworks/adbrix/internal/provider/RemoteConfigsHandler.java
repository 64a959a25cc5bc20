/*
 * Applies a fetched remote-configs response to Config when the request succeeded. A failed
 * response is only logged with its status code, leaving whatever Config already holds in use.
 */
package com.igaworks.adbrix.internal.provider;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.config.Config;
import com.igaworks.adbrix.internal.response.GetRemoteConfigsResponse;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.util.LogFormatter;
import com.igaworks.adbrix.internal.util.ObjectChecker;

public class RemoteConfigsHandler
{
	private static final String TAG = "RemoteConfigsProvider";

	private final Config config;
	private final Logger logger;

	public RemoteConfigsHandler(Config config)
	{
		this.config = config;
		this.logger = Adbrix.getInstance().getLogger();
	}

	public void handleResponse(GetRemoteConfigsResponse response)
	{
		// Returns early, so a failed fetch never overwrites the stored settings.
		if(ObjectChecker.isFalse(response.isSuccess()))
		{
			logger.w(TAG, LogFormatter.format("init - Config Fetch Failed : %d (Using Cached Config)", new Object[]{response.getStatusCode()}));
			return;
		}

		response.applyRemoteConfigs(config);
	}
}
