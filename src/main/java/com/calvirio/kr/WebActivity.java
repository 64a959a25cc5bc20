package com.calvirio.kr;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The web screen: loads the `link` it is started with.
 */
public class WebActivity extends Activity {
	public WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		setContentView(mWebView);
		mWebView.loadUrl(getIntent().getStringExtra("link"));
	}
}
