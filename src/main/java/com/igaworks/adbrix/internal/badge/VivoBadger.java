/*
 * Resets a launcher's app badge by broadcasting an intent that carries this app's package name,
 * the given component's class name and a count of zero. getLauncherPackages names the one launcher
 * package this badger targets.
 */
package com.igaworks.adbrix.internal.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

public final class VivoBadger implements com.igaworks.adbrix.internal.badger.Badger {
	@Override
	public final List getLauncherPackages() {
		return Arrays.asList("com.vivo.launcher");
	}

	@Override
	public final void setBadgeCount(Context context, ComponentName componentName) {
		Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
		intent.putExtra("packageName", context.getPackageName());
		intent.putExtra("className", componentName.getClassName());
		// The count is hard-wired to 0, so every call clears the badge rather than setting a
		// number.
		intent.putExtra("notificationNum", 0);
		context.sendBroadcast(intent);
	}
}
