/*
 * Builds a short-lived token for one activity by passing HashUtil.keyedHash two joined strings:
 * the app package name with the hash code of the current minute stamp, and the activity's
 * canonical class name with the configured application key. The activity is held weakly and the
 * reference is cleared after one use, so provide() yields a token at most once per instance.
 */
package com.igaworks.adbrix.internal.provider;

import android.app.Activity;

import com.igaworks.adbrix.AdbrixProperties;
import com.igaworks.adbrix.internal.crypto.HashUtil;
import com.igaworks.adbrix.internal.util.DateFormatFactory;
import com.igaworks.adbrix.internal.util.LogFormatter;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ActivityTokenProvider implements ValueProvider
{
	/**
	 * Weak so this provider never keeps a finished activity in memory.
	 */
	private final WeakReference<Activity> activityRef;

	public ActivityTokenProvider(Activity activity)
	{
		this.activityRef = new WeakReference<Activity>(activity);
	}

	@Override public String provide()
	{
		// return null if the activity is no longer available
		Activity activity = activityRef.get();
		if(ObjectChecker.isNull(activity))
			return null;


		// Minute precision means the token changes whenever the local clock minute changes.
		DateFormat yyyyMMddHHmm = DateFormatFactory.create("yyyyMMddHHmm");
		// Forces the device's local zone so the minute stamp matches local time whatever zone the
		// factory sets.
		yyyyMMddHHmm.setTimeZone(TimeZone.getDefault());

		String token = HashUtil.keyedHash(LogFormatter.join(new Object[]{
				activity.getApplicationContext().getPackageName(),
				yyyyMMddHHmm.format(new Date()).hashCode()}),
				LogFormatter.join(new Object[]{activity.getClass().getCanonicalName(), AdbrixProperties.getApplicationKey()}));
		// Cleared after use, so any later provide() call finds no activity and returns null.
		activityRef.clear();
		return token;
	}
}
