/*
 * Resets the app badge by calling the "setAppBadgeCount" method of a badge content provider
 * through the ContentResolver, passing a Bundle whose count is 0. getLauncherPackages returns a
 * single-element list naming the target launcher.
 */
package com.igaworks.adbrix.internal.badge;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

public final class ZuiBadger implements com.igaworks.adbrix.internal.badger.Badger {

	/**
	 * Parsed once per instance and reused by every setBadgeCount call.
	 */
	public final Uri badgeUri = Uri.parse("content://com.android.badge/badge");

	@Override
	public final List getLauncherPackages() {
		return Collections.singletonList("com.zui.launcher");
	}

	@Override
	public final void setBadgeCount(Context context, ComponentName componentName) {
		Bundle bundle = new Bundle();
		bundle.putInt("app_badge_count", 0);
		context.getContentResolver().call(badgeUri, "setAppBadgeCount", null, bundle);
	}
}
