/*
 * Shows the site in a stack of web views and carries out the commands its pages send. mWebView is
 * the bottom view in webviewContainer, webViewAdd stacks pop-ups above it, and getWebView,
 * webViewRemove and onBackPressed all work on the last child as the top page. Pages call in
 * through the "vkinterface" bridge and the shared WebActivityClient, which reach methods such as
 * openQrScanner, checkPermission, displayPhotoDialog and getLocation. Answers go back to the top
 * page by evaluateJavascript, some straight away and some from onActivityResult once the scanner
 * or a photo picker returns.
 */
package com.calvirio.kr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvirio.kr.common.VKLocationManager;
import com.calvirio.kr.upload.UploadAction;
import com.calvirio.kr.upload.UploadPhotoTakeActivity;
import com.calvirio.kr.upload.UploadPhotoTakeAlbumActivity;
import com.calvirio.kr.upload.UploadPhotoTakeCameraActivity;
import com.calvirio.kr.upload.UploadTourAlbumActivity;
import com.calvirio.kr.util.IntroUtil;
import com.igaworks.adbrix.internal.permission.ActionCallback;
import com.igaworks.adbrix.internal.web.ActivityChromeClient;
import com.igaworks.adbrix.internal.dialog.ActivityDialogListener;
import com.igaworks.adbrix.internal.ui.AnimatorToggleConsumer;
import com.igaworks.adbrix.internal.data.PreferenceProvider;
import com.igaworks.adbrix.internal.permission.PermissionRequest;
import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.push.DeviceUtil;
import com.igaworks.adbrix.internal.push.PushSettings;
import com.igaworks.adbrix.internal.web.WebViewGestureListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The web screen: the site in mWebView (pages opened with webview.new: above it in
 * webviewContainer), the splash overlay, pull-to-refresh and the commands WebActivityClient and
 * JSInterface hand on.
 */
public class WebActivity extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell the scanner and photo results apart, so
	 * each must differ from the others, REQUEST_PHOTO included.
	 */
	public static final int REQUEST_QR_SCANNER = 1001;
	public static final int REQUEST_QR_SCANNER2 = 1002;
	/**
	 * Only sent with the location permission request in checkBackgroundLocationPermission.
	 */
	public static final int REQUEST_LOCATION = 1003;
	/** Days after a refusal of advertising push before it is asked again. */
	public static final long AD_NOTIFICATION_ASK_AGAIN = 90L * 24 * 60 * 60 * 1000;

	public static Drawable splashDrawable;
	public static Drawable titleDrawable;

	public WebView mWebView;
	public Context mContext;
	public SharedPreferences prefs;
	public IntroUtil introUtil;
	/**
	 * A link from a new intent that has not been loaded yet; runDeepLink takes it and clears it.
	 */
	public String deeplinkUrl;
	public String KTO_CALL_URI;
	/**
	 * The page function onActivityResult calls with the upload server's answer, so it must hold
	 * that name before a photo result comes back.
	 */
	public String imageUploadCallbackJsFuncName;
	/**
	 * While true, lifting the finger leaves the pulled view and the refresh header where they are.
	 */
	public boolean isRefresh;
	public boolean isLoadedMain;
	public boolean onLayerPopup;
	public boolean isWebViewScrolling;
	/**
	 * onResume reloads mWebView once this is set and location permission has been granted, then
	 * clears it; until the grant it stays set across resumes.
	 */
	public boolean needReloadWebView;
	public long lastLoadTime;
	/**
	 * Addresses counted as the app's own: the server base first, then the resource list, then any
	 * whitelist the second scanner returns. It only grows.
	 */
	public Collection<String> internalUrls = new ArrayList<>();
	public List<String> internalDomainsQr = new ArrayList<>();
	/**
	 * Its last child is the top page; mWebView is the bottom one and is never removed.
	 */
	public ViewGroup webviewContainer;
	public DialogInterface.OnClickListener nClickListener;
	public RefreshHeaderView refreshHeaderView;
	/**
	 * 100 dp in pixels, for example 300 at a density of 3.
	 */
	public float maxRefreshHeaderHeight;

	/**
	 * One client is shared by mWebView and every pop-up, since setUpWebView hands each view this
	 * same one.
	 */
	private WebActivityClient webViewClient;
	private View dimView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		mContext = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		nClickListener = new ActivityDialogListener(this, 5);
		// The server base goes in first, so the app's own host counts even when the resource list
		// leaves it out.
		internalUrls.add(App.getServerBase());
		internalUrls.addAll(Arrays.asList(getResources().getStringArray(R.array.internal_urls)));

		webviewContainer = findViewById(R.id.webview_container);
		mWebView = findViewById(R.id.webview);
		refreshHeaderView = findViewById(R.id.refresh_header);
		dimView = findViewById(R.id.dim_view);
		maxRefreshHeaderHeight = PlatformInfo.dpToPx(this, 100);

		introUtil = new IntroUtil(this);
		introUtil.initDrawable();
		introUtil.fetchResource();

		// Must be built before setUpWebView, which passes it to the view.
		webViewClient = new WebActivityClient(this);
		setUpWebView(mWebView);
		// Added before the first loadUrl so that the first page can already reach the bridge as
		// vkinterface.
		mWebView.addJavascriptInterface(new JSInterface(this), "vkinterface");
		final GestureDetector gestureDetector = new GestureDetector(this, new WebViewGestureListener(this));
		// Returning false lets the web view still scroll and take taps; the gesture detector only
		// watches the events.
		mWebView.setOnTouchListener((view, event) -> {
			gestureDetector.onTouchEvent(event);
			int action = event.getAction();
			if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isRefresh) {
				moveOnTop(true);
			}
			return false;
		});
		// Cookies, third-party ones included, are allowed before the first page loads.
		setCookie();

		// with no link (a push with an empty one) the home page, as PreloadTask builds it
		String link = getIntent().getStringExtra("link");
		mWebView.loadUrl(link != null ? link : PlatformInfo.baseUrl + getString(R.string.app_link_home));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		deeplinkUrl = intent.getStringExtra("link");
		// Runs at once only on the home page; otherwise the link waits in deeplinkUrl for a later
		// runDeepLink.
		if (!TextUtils.isEmpty(deeplinkUrl) && isMainPage()) runDeepLink();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needReloadWebView && VKLocationManager.getInstance(this).checkLocationPermission()) {
			needReloadWebView = false;
			mWebView.reload();
		}
	}

	private void setUpWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setGeolocationEnabled(true);
		// Pop-ups get the same settings; multiple windows with automatic opening let a page call
		// window.open.
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new ActivityChromeClient(this));
	}

	/** The top web view: the newest pop-up in webviewContainer, or mWebView when there is none. */
	public WebView getWebView() {
		// With no pop-up the count is 1 and child 0 is returned; with two pop-ups the count is 3
		// and child 2, the newest, is returned.
		return (WebView) webviewContainer.getChildAt(webviewContainer.getChildCount() - 1);
	}

	public WebViewClient getWebViewClient() {
		return webViewClient;
	}

	public void closeSplash() {
		introUtil.closeSplash();
	}

	public void showDimView() {
		dimView.setVisibility(View.VISIBLE);
	}

	public void hiddenDimView() {
		dimView.setVisibility(View.GONE);
	}

	public void setCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setAcceptThirdPartyCookies(mWebView, true);
		// Writes the cookie state to storage now rather than later.
		cookieManager.flush();
	}

	public boolean isMainPage() {
		String url = mWebView.getUrl();
		// The home check uses App.getServerBase, while onCreate builds the home URL from
		// PlatformInfo.baseUrl, so the home page counts only when both hold the same base. Query
		// strings after the home path still match.
		return url != null && url.startsWith(App.getServerBase() + getString(R.string.app_link_home));
	}

	public void runDeepLink() {
		String url = deeplinkUrl;
		// Cleared before loading, so a second call cannot load the same link again.
		deeplinkUrl = null;
		mWebView.loadUrl(url);
	}

	/** Puts the web view back at the top after a pull; with hideHeader the refresh header goes away too. */
	public void moveOnTop(boolean hideHeader) {
		// Both views go back to where they started; without hideHeader the header stays shown, as
		// during a refresh.
		mWebView.setTranslationY(0);
		refreshHeaderView.setTranslationY(0);
		if (hideHeader) {
			refreshHeaderView.setVisibility(View.INVISIBLE);
			refreshHeaderView.loadingAnimation.cancelAnimation();
			refreshHeaderView.animators.values().forEach(new AnimatorToggleConsumer(0));
		}
	}

	/** Asks again for advertising push when it is off and was refused long enough ago. */
	public void checkLatestADNotificationDeniedDate() {
		PushSettings settings = PushSettings.INSTANCE;
		if (settings.isAdvPushEnabled()) return;
		long denied = PreferenceProvider.getPreferences(App.getApp()).getLong("latest_ad_notification_denied_date", 0);
		// A stored 0 means no refusal was recorded, so nothing is asked. A refusal 100 days ago
		// passes, because 100 days is more than 90; one 30 days ago does not. The 90 days come to
		// 7,776,000,000 ms, which is beyond int, so the constant is built as a long.
		if (denied == 0 || System.currentTimeMillis() - denied < AD_NOTIFICATION_ASK_AGAIN) return;
		new AlertDialog.Builder(mContext).setMessage(R.string.ad_notification_ask_msg)
				.setPositiveButton(R.string.txt_ok, (dialog, which) -> settings.setAdvPush(true))
				.setNegativeButton(R.string.txt_cancel, new ActivityDialogListener(this, 0))
				.create().show();
	}

	public void openTab(String url) {
		try {
			// Hands the URL to another app; when none can open it the exception is caught and
			// nothing opens.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void webViewAdd(String url) {
		WebView webView = new WebView(this);
		setUpWebView(webView);
		// Added last, so getWebView returns it from now on.
		webviewContainer.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
	}

	public void webViewRemove() {
		WebView webView = getWebView();
		// The main view is never removed, so with no pop-up this does nothing.
		if (webView == mWebView) return;
		webviewContainer.removeView(webView);
		// Destroyed only after leaving the view tree, as WebView.destroy requires.
		webView.destroy();
	}

	public void webViewRemoveAll() {
		// Each pass removes one pop-up, so the loop ends with only mWebView left.
		while (getWebView() != mWebView) {
			webViewRemove();
		}
	}

	@Override
	public void onBackPressed() {
		// An open layer pop-up takes the back press first: the page is asked to close it and
		// nothing else happens. After that come the pop-up's history, closing the pop-up,
		// mWebView's history and, last, leaving the screen.
		if (onLayerPopup) {
			getWebView().evaluateJavascript("javascript:closeLayerPopup()", null);
		} else if (getWebView() != mWebView) {
			if (getWebView().canGoBack()) getWebView().goBack();
			else webViewRemove();
		} else if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/** The query of a command URL (after '?', or after the scheme when there is none), as the URL gives it. */
	public HashMap parseUrlToParam(String url) {
		HashMap<String, String> map = new HashMap<>();
		int start = url.indexOf('?');
		String query = url.substring(start >= 0 ? start + 1 : url.indexOf(':') + 1);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no '=' or a leading '=' are skipped, values stay URL-encoded, and a
			// repeated key keeps its last value.
			if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return map;
	}

	public void openQrScanner(HashMap params) {
		Intent intent = new Intent(this, QRScannerActivity.class);
		// The whole map goes as one serializable extra.
		intent.putExtra("params", params);
		startActivityForResult(intent, REQUEST_QR_SCANNER);
	}

	public void openQrScanner2(HashMap params) {
		Intent intent = new Intent(this, QRScanner2Activity.class);
		intent.putExtra("params", params);
		startActivityForResult(intent, REQUEST_QR_SCANNER2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_QR_SCANNER2 && resultCode == RESULT_OK && data != null) {
			// the scanner hands back its whitelist with the URL: those pages stay in the app
			String[] domains = data.getStringArrayExtra("whiteDomain");
			// The whitelists are added before the URL loads, so the new page's links already count
			// as the app's own; a missing array is skipped.
			if (domains != null) internalDomainsQr.addAll(Arrays.asList(domains));
			String[] urls = data.getStringArrayExtra("whiteUrl");
			if (urls != null) internalUrls.addAll(Arrays.asList(urls));
			mWebView.loadUrl(data.getStringExtra("url"));
		}
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
			// the picked photos go up for their target; the server's answer goes to the page.
			// A target with no upload URL (TourAlbum) goes on to its screen with the picked photos.
			boolean uploading = new UploadAction(this, data).execute(msg -> {
				// The answer is trimmed and put into the call as it is, so it must already be a
				// script value such as JSON.
				if (msg.arg1 == RESULT_OK) getWebView().evaluateJavascript("javascript:" + imageUploadCallbackJsFuncName + "(" + msg.obj.toString().trim() + ")", null);
				return true;
			});
			// All of the picker's extras are passed on to the tour album screen.
			if (!uploading) startActivity(new Intent(this, UploadTourAlbumActivity.class).putExtras(data));
		}
	}

	public void sendNotificationEnabled() {
		// The page gets the literal true or false.
		getWebView().evaluateJavascript("javascript:setNotificationEnabled(" + PushSettings.isDevicePushEnabled() + ")", null);
	}

	/** photoupload: asks for the camera and picture permissions, then offers the photo sources. */
	public void checkPermission(HashMap params) {
		PermissionRequest request = new PermissionRequest();
		request.listener = new ActionCallback(this, params, 1);
		// From Android 13 on, READ_MEDIA_IMAGES is the permission for reading images in place of
		// READ_EXTERNAL_STORAGE.
		request.permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				? new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}
				: new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
		request.request();
	}

	/** location:?getXY= : the last known location goes to the page's setXY(lat, lng). */
	public void getLocation() {
		VKLocationManager manager = VKLocationManager.getInstance(this);
		// The manager is shared, so each call replaces the listener and only the latest caller
		// gets updates. A denial sends nothing to the page.
		manager.delegate = new VKLocationManager.VKLocationListener() {
			@Override
			public void onGranted() {
				manager.requestLocation();
			}

			@Override
			public void onDenied() {
			}

			@Override
			public void onDidUpdateLocation(Location location) {
				DeviceUtil.lastLocation = location;
				// For a latitude of 37.5 and a longitude of 127.0 this runs
				// "javascript:setXY(37.5,127.0)" on whichever view is on top at that moment.
				getWebView().evaluateJavascript("javascript:setXY(" + location.getLatitude() + "," + location.getLongitude() + ")", null);
			}
		};
		if (manager.checkLocationPermission()) manager.requestLocation();
		else manager.requestPermission();
	}

	/** Whether location may be used in the background; with request, asks for it when not. */
	public boolean checkBackgroundLocationPermission(boolean request) {
		// Before Android 10 there is no separate background permission, so fine location stands in
		// for it.
		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION;
		if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return true;
		if (request) {
			// The request only starts here; the method returns false at once and the answer comes
			// later, not through its return value.
			requestPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
					? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, permission}
					: new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
		}
		return false;
	}

	// photo upload: the sources a page's photoupload: offers, and the pickers' results

	public static final int REQUEST_PHOTO = 1004;

	/** Offers the album grid, the system picker and the camera; each returns its photos to onActivityResult. */
	public void displayPhotoDialog(final HashMap params) {
		// The order matches the three labels: index 0 the album grid, 1 the system picker, 2 the
		// camera, the only one sent with "camera".
		final Class[] pickers = {UploadPhotoTakeActivity.class, UploadPhotoTakeAlbumActivity.class, UploadPhotoTakeCameraActivity.class};
		new AlertDialog.Builder(this).setItems(new String[]{"앨범에서 선택", "사진 선택기", "카메라 촬영"}, (dialog, which) -> {
			Intent intent = new Intent(this, pickers[which]);
			// target and multi are cast to String, so other value types in the map would throw
			// ClassCastException.
			intent.putExtra("target", (String) params.get("target"));
			intent.putExtra("data", params);
			intent.putExtra("userid", DeviceUtil.snsId);
			intent.putExtra("multi", (String) params.get("multi"));
			intent.putExtra("action", which == 2 ? "camera" : "album");
			startActivityForResult(intent, REQUEST_PHOTO);
		}).show();
	}
}
