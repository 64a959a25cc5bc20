/*
 * Shows each string passed to activitycall as a short toast in the context given at construction.
 */
package com.calvirio.kr.common.js;

import android.content.Context;
import android.widget.Toast;

public class JavascriptInterface {
	
	Context mContext;
	
	public JavascriptInterface(Context context) {
		mContext = context;
	}
	
	public void activitycall(String text) {  
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();  
	}

}
