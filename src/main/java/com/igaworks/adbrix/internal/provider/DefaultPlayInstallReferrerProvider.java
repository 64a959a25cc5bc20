/*
 * Fetches install referrer details from the Play Install Referrer library and stores them in
 * Config, then signals the callback. If a referrer is already stored, no connection is made. On a
 * successful connection, the referrer string, click and install timestamps, the instant flag, an
 * ad key parsed from the referrer, the first install time and the first-open time are all written,
 * followed by one save.
 */
package com.igaworks.adbrix.internal.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.callback.InstallReferrerCallback;
import com.igaworks.adbrix.internal.config.Config;
import com.igaworks.adbrix.internal.config.ConfigKey;
import com.igaworks.adbrix.internal.executor.ExecutorTask;
import com.igaworks.adbrix.internal.executor.TaskExecutor;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DefaultPlayInstallReferrerProvider implements InstallReferrerProvider
{
	private static final String TAG = "DefaultPlayInstallReferrerProvider";

	private final TaskExecutor taskExecutor;
	private final Logger logger;
	private final Config config;
	private final Context context;

	public DefaultPlayInstallReferrerProvider(Context context, Config config, TaskExecutor taskExecutor)
	{
		this.context = context;
		this.config = config;
		this.taskExecutor = taskExecutor;
		this.logger = Adbrix.getInstance().getLogger();
	}

	@Override public void fetchInstallReferrer(final InstallReferrerCallback callback)
	{
		// Any stored non-empty referrer counts as already fetched, so the fetch runs until one is
		// obtained.
		String referrer = config.getString(ConfigKey.STRING_INSTALL_REFERRER.getKey(), null);
		if(ObjectChecker.isNotEmpty(referrer))
		{
			callback.onFinished();
			return;
		}

		final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();

		logger.i(TAG, "Refresh play install referrer information.");

		// The connection is started from the executor; the listener's callbacks then decide when
		// onFinished fires.
		taskExecutor.execute(new ExecutorTask(new Runnable()
		{
			@Override public void run()
			{
				client.startConnection(new InstallReferrerStateListener()
				{
					@Override public void onInstallReferrerSetupFinished(int responseCode)
					{
						logger.d(TAG, "onInstallReferrerSetupFinished. responseCode: " + responseCode);
						if(responseCode == InstallReferrerClient.InstallReferrerResponse.OK)
						{
							logger.i(TAG, "play install referrer information updated successfully.");
							try
							{
								applyReferrerDetails(client.getInstallReferrer());
								callback.onFinished();
							}
							catch(RemoteException e)
							{
								logger.w(TAG, e);
								callback.onFinished();
							}
						}
						else
						{
							logger.i(TAG, "play install referrer information update failed.");
							callback.onFinished();
						}
						// Closed after the result is handled, whether setup succeeded or failed.
						client.endConnection();
					}

					// The service dropped the connection, so the callback is released to let the
					// caller continue.
					@Override public void onInstallReferrerServiceDisconnected()
					{
						logger.i(TAG, "play install referrer service disconnect.");
						callback.onFinished();
					}
				});
			}
		}));
	}

	/**
	 * Writes all referrer fields before parsing the ad key, so they are stored even when parsing
	 * fails.
	 */
	private void applyReferrerDetails(ReferrerDetails referrerDetails)
	{
		String referrer = referrerDetails.getInstallReferrer();
		logger.v(TAG, "referrerUrl: " + referrer);

		config.putString(ConfigKey.STRING_INSTALL_REFERRER.getKey(), referrer);
		config.putLong(ConfigKey.LONG_REFERRER_CLICK_TIMESTAMP_SECONDS.getKey(), referrerDetails.getReferrerClickTimestampSeconds());
		config.putLong(ConfigKey.LONG_INSTALL_BEGIN_TIMESTAMP_SECONDS.getKey(), referrerDetails.getInstallBeginTimestampSeconds());
		config.putBoolean(ConfigKey.BOOLEAN_GOOGLE_PLAY_INSTANT_PARAM.getKey(), referrerDetails.getGooglePlayInstantParam());
		config.putLong(ConfigKey.LONG_REFERRER_CLICK_TIMESTAMP_SERVER_SECONDS.getKey(), referrerDetails.getReferrerClickTimestampServerSeconds());
		config.putLong(ConfigKey.LONG_INSTALL_BEGIN_TIMESTAMP_SERVER_SECONDS.getKey(), referrerDetails.getInstallBeginTimestampServerSeconds());

		// The referrer is treated as a query string and prefixed with a scheme and host so Uri can
		// parse it. If "abx_tid" is missing, the referrer is URL-decoded and parsed again, which
		// handles a percent-encoded referrer such as "abx_tid%3D123". If the key is still missing
		// or decoding fails, null is stored.
		if(ObjectChecker.isNotEmpty(referrer))
		{
			String tid = Uri.parse("http://referrer.example?" + referrer).getQueryParameter("abx_tid");
			if(!ObjectChecker.isNotEmpty(tid))
			{
				try
				{
					String decodedReferrer = referrer;
					decodedReferrer = URLDecoder.decode(decodedReferrer, "UTF-8");

					tid = Uri.parse("http://referrer.example?" + decodedReferrer).getQueryParameter("abx_tid");
					if(!ObjectChecker.isNotEmpty(tid))
						tid = null;
				}
				catch(UnsupportedEncodingException | IllegalArgumentException e)
				{
					logger.w(TAG, e);
					tid = null;
				}
			}

			config.putString(ConfigKey.STRING_CLICK_ADKEY.getKey(), tid);
		}

		try
		{
			// Converts milliseconds to whole seconds by integer division, so 5,500 ms becomes 5.
			int firstInstallTimeSeconds = (int) ((context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime) / 1000);
			config.putInt(ConfigKey.INT_APP_INSTALL_COMPLETED.getKey(), firstInstallTimeSeconds);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			logger.w(TAG, e);
		}

		// Records the current time as the first open, since this code runs only while no referrer
		// is stored yet.
		int now = (int) (System.currentTimeMillis() / 1000);
		config.putInt(ConfigKey.INT_APP_FIRST_OPEN.getKey(), now);

		// One save persists every value put above.
		config.save();
	}
}
