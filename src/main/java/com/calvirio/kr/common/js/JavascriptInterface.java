package com.calvirio.kr.common.js;

import android.content.Context;
import android.widget.Toast;

public class JavascriptInterface {
	
	Context mContext;
	
	public JavascriptInterface(Context c) {
		mContext = c;
	}
	
	/**
	 * Shows the given text as a short toast using the context passed to the constructor.
	 */
	public void activitycall(String str) {  
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();  
	}

}
