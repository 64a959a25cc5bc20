package com.calvirio.kr.util;

import android.content.Context;

import com.igaworks.adbrix.internal.platform.PlatformInfo;

public class Util {

	/** dp to whole pixels at the display's density (the reverse argument order of PlatformInfo.dpToPx). */
	public static int dpToPx(int dp, Context context) {
		// The cast drops the fraction, so 2.75 px becomes 2.
		return (int) PlatformInfo.dpToPx(context, dp);
	}
}
