/*
 * Builds LinearLayout params from dp sizes and margins, and converts dp to pixels with the system
 * display metrics cached once when the class loads. UIToast shows a toast on the activity's UI
 * thread, so it can be called from any thread.
 */
package com.calvirio.kr.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ViewUtil {

	private final static DisplayMetrics displayMetrics = Resources.getSystem()	.getDisplayMetrics();

	public static LinearLayout.LayoutParams getLayoutParams(float width, float height, float marginLeft, float marginRight, float marginTop, float marginBottom) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtil.dp2px(width),	ViewUtil.dp2px(height));
		// setMargins takes left, top, right, bottom, so the arguments are reordered from this
		// method's parameter order.
		params.setMargins(ViewUtil.dp2px(marginLeft),	ViewUtil.dp2px(marginTop),	ViewUtil.dp2px(marginRight), ViewUtil.dp2px(marginBottom));

		return params;
	}

	public static LinearLayout.LayoutParams getLayoutParams(float width, float height) {

		return getLayoutParams(width, height, 0, 0, 0, 0);
	}

	/**
	 * DP 값을 픽셀로 변환
	 */
	public static int dp2px(float dp) {

		// The cast truncates toward zero; e.g. 1.5dp at density 2.0 gives 3px, and at density 1.5
		// gives 2px (from 2.25).
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	public static void UIToast(final Activity activity,final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message,Toast.LENGTH_SHORT).show();
			}
		});
	}
}
