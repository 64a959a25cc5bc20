/*
 * Looks up the Google Play services advertising ID on a task executor and reports the ID and the
 * limit-ad-tracking flag to a callback. Any lookup failure is logged and reported as a null ID
 * with tracking not limited, so the callback is invoked exactly once per request.
 */
package com.igaworks.adbrix.internal.provider;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.callback.AdvertisingIdCallback;
import com.igaworks.adbrix.internal.executor.ExecutorTask;
import com.igaworks.adbrix.internal.executor.TaskExecutor;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import java.io.IOException;

public class DefaultGoogleAdvertisingIdProvider implements AdvertisingIdProvider
{
	private static final String TAG = "DefaultGoogleAdvertisingIdProvider";

	private Context context;
	private TaskExecutor taskExecutor;
	private Logger logger;

	public DefaultGoogleAdvertisingIdProvider(Context context, TaskExecutor taskExecutor)
	{
		this.context = context;
		this.taskExecutor = taskExecutor;
		this.logger = Adbrix.getInstance().getLogger();
	}

	@Override public void requestAdvertisingId(final AdvertisingIdCallback callback)
	{
		// Runs on the executor because the advertising ID lookup blocks on a service call; the
		// callback is therefore invoked on that executor's thread.
		taskExecutor.execute(new ExecutorTask(new Runnable()
		{
			@Override public void run()
			{
				AdvertisingIdClient.Info info = null;
				try
				{
					info = AdvertisingIdClient.getAdvertisingIdInfo(context);
				}
				catch(IOException e)
				{
					logger.w(TAG, e);
				}
				catch(GooglePlayServicesNotAvailableException e)
				{
					logger.w(TAG, e);
				}
				catch(GooglePlayServicesRepairableException e)
				{
					logger.w(TAG, e);
				}

				// Reached with info still null after any of the three caught exceptions.
				if(ObjectChecker.isNotNull(info))
				{
					callback.onResult(info.getId(), info.isLimitAdTrackingEnabled());
				}
				else
				{
					callback.onResult(null, false);
				}
			}
		}));
	}
}
