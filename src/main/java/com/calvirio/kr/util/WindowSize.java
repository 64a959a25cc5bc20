package com.calvirio.kr.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 단말기의 디스플레이 관련 정보를 획득
 *
 */
public class WindowSize {
	private int iWidth = 0;
	private int iHeight = 0;
	private float fRatio = 0;
	private int densityDpi = 0;
	
	/**
	 * Values are taken once when constructed and do not follow later rotation or window changes.
	 */
	public WindowSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		iWidth = dm.widthPixels;
		iHeight = dm.heightPixels;
		// The float cast keeps the fraction, so 1080 by 1920 pixels gives 0.5625 rather than 0.
		fRatio = (float)iWidth/iHeight;
		densityDpi = dm.densityDpi;
	}
	/**
	 * 디스플레이 너비 크기 반환
	 */
	public int getWidth() { return iWidth; }
	/**
	 * 디스플레이 높이 크기 반환
	 */
	public int getHeight() { return iHeight; }
	/**
	 * 디스플레이 비율
	 */
	public float getRatio() { return fRatio; }
	/**
	 * 단말기 density
	 */
	public int getDensityDpi() { return densityDpi; }
}
