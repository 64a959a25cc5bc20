package com.calvirio.kr;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calvirio.kr.common.VKLocationManager;
import com.igaworks.adbrix.internal.dialog.ConfirmDialogListener;
import com.igaworks.adbrix.internal.dialog.UrlLoadDialogListener;
import com.igaworks.adbrix.internal.push.DeviceUtil;
import com.igaworks.adbrix.internal.push.PushSettings;
import com.igaworks.adbrix.internal.push.WebDataResetCallback;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;

public final class WebActivityClient extends WebViewClient {

	/**
	 * Owning activity; the callbacks below read and change its fields and views directly.
	 */
	public final WebActivity activity;
	/**
	 * Base context captured once in the constructor, used for the error toast.
	 */
	public final Context       appContext;

	public WebActivityClient(WebActivity activity) {
		this.activity = activity;
		appContext = activity.getBaseContext();
	}

	public final void openAppMarket(String url, String packageName) {
		String app_url = "";
		String web_url = "";
		if (url.contains("package=com.kakao.talk")) {
			app_url = "market://details?id=com.kakao.talk";
			web_url = "https://play.google.com/store/apps/details?id=com.kakao.talk";
		} else if (url.startsWith("intent:bandapp:")) {
			app_url = "market://details?id=com.nhn.android.band";
			web_url = "https://play.google.com/store/apps/details?id=com.nhn.android.band";
		} else {
			web_url = "";
			if (packageName != null && !packageName.isEmpty()) {
				app_url = "market://details?id=" + packageName;
			}
		}

		// Any exception from starting the store link, not only ActivityNotFoundException, falls
		// through to the web link.
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse(app_url));
			activity.startActivity(it);

		} catch (Exception e) {
			if (!web_url.isEmpty()) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setData(Uri.parse(web_url));
				activity.startActivity(it);
			}
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the fixed navigation package is absent. In
	 * that case the user gets its store page and sUrl is not launched.
	 */
	public final void openNavigationApp(String sUrl) {
		PackageManager packageManager = activity.getPackageManager();
		String pack = "com.locnall.KimGiSa";
		try {
			packageManager.getPackageInfo(pack, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack));
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(intent);
			} else {
				// 플레이스토어 접속 불가일 경우
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pack)));
			}
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl)));
	}

	/**
	 * Whether the URL lies under an entry of the internal lists, written [scheme://]host[:port][/path]: its host is the
	 * entry's or one under it, on the entry's scheme and port where it names them, and its path begins with the entry's.
	 */
	private static boolean isUnder(String url, String entry) {
		Uri uri = Uri.parse(url);
		Uri in = Uri.parse(entry.contains("://") ? entry : uri.getScheme() + "://" + entry);
		String host = uri.getHost();
		String path = uri.getPath() == null ? "" : uri.getPath();
		// Host matching needs a dot boundary, so "m.example.org" matches "example.org" and
		// "myexample.org" does not. The port is compared only when the entry names one, since
		// getPort is -1 otherwise. The path test is a plain prefix: "/app" also matches "/apple".
		return host != null && in.getHost() != null && TextUtils.equals(in.getScheme(), uri.getScheme())
				&& (host.equals(in.getHost()) || host.endsWith("." + in.getHost()))
				&& (in.getPort() < 0 || in.getPort() == uri.getPort()) && path.startsWith(in.getPath() == null ? "" : in.getPath());
	}

	/**
	 * Called for every web view this client serves, main or popup. Some steps below act on the
	 * main view whichever view finished; others compare webview against it.
	 */
	@Override
	public final void onPageFinished(WebView webview, String url) {
		super.onPageFinished(webview, url);

		activity.introUtil.closeSplash();
		// Next, a script is injected into the main view. On each touchstart it walks from the
		// touched element up through its parents looking for forcedscroll="y". It reports the
		// result through the vkinterface bridge's setScrollable.
		activity.hiddenDimView();

		// set content scrollable into web
		activity.mWebView.evaluateJavascript("" +
				"function isScrollableElement(element) {" +
				"     while (element) {" +
				"         let overflowY = window.getComputedStyle(element).overflowY;" +
				"         let isScrollable = element.getAttribute('forcedscroll') == 'y';" +
				"         console.log('Checking:', element, 'className: ', element.className,  'Scrollable:', isScrollable);" +
				"         if (isScrollable) { return true; }" +
				"         element = element.parentElement;" +
				"     }" +
				"     return false;" +
				" }" +
				" document.addEventListener('touchstart', function(event) {" +
				"     let element = event.target;" +
				"     let isScrollable = isScrollableElement(element);" +
				"     vkinterface.setScrollable(isScrollable);" +
				" });", null);

		// A share dialog that submits or closes inside a popup view removes that popup from its
		// parent. The main view is never removed here.
		if (url.contains("facebook.com") && (url.contains("dialog/share/submit") || url.contains("dialog/return/close"))) {
			if (activity.mWebView != webview) {
				ViewGroup vg = (ViewGroup) (webview.getParent());
				vg.removeView(webview);
			}
		}

		activity.lastLoadTime = System.currentTimeMillis();

		// setCookie is posted to the UI thread rather than called inline.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setCookie();
			}
		});

		// A pending deep link runs only once the main page has finished; otherwise it stays
		// pending for a later finish.
		if (!TextUtils.isEmpty(activity.deeplinkUrl) && activity.isMainPage()) activity.runDeepLink();
		// The refresh flag is also reset in onReceivedError, so refresh state clears whether the
		// load succeeds or fails.
		if (activity.isRefresh) {
			activity.isRefresh = false;
			activity.moveOnTop(true);
		}
		// isLoadedMain limits the notification-denied check to the first main-page finish.
		if (!activity.isLoadedMain && activity.isMainPage()) {
			activity.isLoadedMain = true;
			activity.checkLatestADNotificationDeniedDate();
		}
	}

	/**
	 * Registers, before the DOM is built, a DOMContentLoaded listener that calls the page's
	 * callAppNativeFunction with 'domReady', so the page must define that function. Also clears
	 * the onLayerPopup flag for each new page.
	 */
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		view.evaluateJavascript("document.addEventListener('DOMContentLoaded', function() { callAppNativeFunction({}, 'domReady'); });", null);
		activity.onLayerPopup = false;
	}

	/**
	 * Blanks the main view, shows the error description as a toast and finishes the activity.
	 * Cleartext-blocked errors return early, after the dim view and refresh state are reset, and
	 * leave the activity open.
	 */
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.hiddenDimView();
		if (activity.isRefresh) {
			activity.isRefresh = false;
			activity.moveOnTop(true);
		}
		if (description != null && description.contains("ERR_CLEARTEXT_NOT_PERMITTED")) {
			return;
		}
		activity.mWebView.loadUrl("about:blank");
		Toast.makeText(appContext, description, Toast.LENGTH_LONG).show();
		activity.finish();
	}

	/**
	 * Returns true when the app handles the URL itself, and false or the super result to let the
	 * web view load it. Branches are tested in order, so the first match wins. For example,
	 * 'webview.closeAll' is tested before 'webview.close', which it also starts with.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
		// Only in popup views, links to one story host open in a tab and the popup is removed.
		if (webView != activity.mWebView) {
			if (url.contains("story.kakao.com")) {
				activity.openTab(url);
				activity.webViewRemove();
				return true;
			}
		}
		try {
			// For http(s) links, a keyword query parameter equal to either marker string, ignoring
			// case, runs a maintenance command and is never loaded.
			if (url.startsWith("http")) {
				String schemePart = Uri.parse(url).getQueryParameter("keyword");
				if (!TextUtils.isEmpty(schemePart)) {
					if (schemePart.equalsIgnoreCase("##clear-browser-cache$$")) {
						if (webView != null) {
							webView.clearCache(true);
							Toast.makeText(activity, "브라우저 캐시 삭제 완료", Toast.LENGTH_SHORT).show();
							webView.reload();
						}
						return true;
					} else if (schemePart.equalsIgnoreCase("##clear-browser-alldata$$")) {
						if (webView != null) {
							webView.clearCache(true);
							webView.clearFormData();
							webView.clearSslPreferences();
						}
						CookieManager cm = CookieManager.getInstance();
						cm.removeAllCookies(new WebDataResetCallback(cm, activity, webView));
						return true;
					}
				}
			}
		} catch (Exception e) {
		}

		// Failures in the keyword check above are swallowed and routing continues. The app's own
		// scheme is re-sent as a VIEW intent and consumed even if no activity starts.
		if (url.startsWith("visitkoreaapp://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				webView.getContext().startActivity(intent);
			} catch (Exception exception) {
			}
			return true;
		} else if (url.toLowerCase().contains("/search_list.do?keyword=devset2023")) {
			activity.startActivity(new Intent(activity, DevSettingActivity.class));
			return true;
		} else if (url.toLowerCase().contains("/search_list.do?keyword=spot2023")) {
			activity.startActivity(new Intent(activity, SpotSettingActivity.class));
			return true;
		} else if (url.toLowerCase().contains("/search_list.do?keyword=devsetqr")) {
			HashMap hashMap = activity.parseUrlToParam(url);
			activity.openQrScanner2(hashMap);
			return true;
		} else if (url.startsWith("intent:")) {
			int installSp = url.indexOf("#Intent;");
			// Without the '#Intent;' marker the link is left to the web view.
			if (installSp < 0) {
				return false;
			} else {
				String sUrl = url.substring("intent:".length(), installSp);
				try {
					if (sUrl.startsWith("kakaonavi-sdk")) {
						openNavigationApp(sUrl);
						return true;
					}
					// Before launch, the intent is narrowed: BROWSABLE is added, explicit
					// component and selector are cleared, and URI grant flags are stripped. The
					// target must therefore accept browser links and receives no URI permissions.
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
							| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
					PackageManager packMgr = webView.getContext().getPackageManager();
					String packageName = intent.getPackage();
					// When no activity resolves, the store is opened for the intent's package
					// instead, and the link is still consumed at the end.
					ResolveInfo resInfo = packMgr.resolveActivity(intent, 0);
					if (resInfo != null) {
						webView.getContext().startActivity(intent);
						return true;
					} else {
						openAppMarket(url, packageName);
					}
				} catch (ActivityNotFoundException ae) {
					// If the start throws, the package name is cut from the raw URL. It starts 8
					// characters past the marker, which is the marker's length, and ends at
					// ';end;' or the end of the URL.
					int installEp = url.indexOf(";end;");
					if (installEp < 0) installEp = url.length();
					String packageName = url.substring(installSp + 8, installEp);
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (URISyntaxException | NumberFormatException ex) {
					// a malformed intent link opens nothing
				}
				// Every marked intent link is consumed here, including malformed ones.
				return true;
			}
		} else if (url.equals("app://index")) {
			activity.mWebView.stopLoading();
			String sIdx = "file:///";
			File file = App.getSiteDir();
			sIdx += file.getAbsolutePath();
			sIdx += "/index.html";
			activity.mWebView.loadUrl(sIdx);
			return true;
		} else if (url.startsWith("app://checkMockLocationApp")) {
			return true;
		} else if (url.startsWith("app://setSpotNotification")) {
			return true;
		} else if (url.startsWith("app://checkSpotNotification")) {
			return true;
		} else if (url.startsWith("app://getSpotNotification")) {
			return true;
		} else if (url.startsWith("app://checkBackgroundLocationPermission")) {
			VKLocationManager instance = VKLocationManager.getInstance(activity);

			// Permission is requested only when the check fails; the link is consumed either way.
			if (!instance.checkLocationPermission()) {
				instance.requestPermission();
			}

			return true;
		} else if (url.startsWith("app://checkNotificationEnabled")) {
			activity.sendNotificationEnabled();
			return true;
		} else if (url.startsWith("app://setPush")) {
			return true;
		} else if (url.startsWith("qrscanner://")) {
			// Query parameters are parsed into a map that is passed to the scanner.
			HashMap hashMap = activity.parseUrlToParam(url);
			activity.openQrScanner(hashMap);
			return true;
		} else if (url.startsWith("qrscanner2://")) {
			HashMap hashMap = activity.parseUrlToParam(url);
			activity.openQrScanner2(hashMap);
			return true;
		} else if (url.startsWith("file:///")) {
			// Local file URLs load in the web view.
			return false;
		} else if (url.startsWith("market://") || url.startsWith("kakaolink://") || url.contains("openBrowser=1")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException ex) {
				return false;
			}
		} else if (url.startsWith("opentab://")) {
			// Opens the rest of the URL as a tab. If the URL also holds a QR scanner scheme, the
			// scanner opens instead, with parameters from the whole URL.
			String sUrl = url.substring("opentab://".length());
			if (url.contains("qrscanner://")) {
				HashMap hash = activity.parseUrlToParam(url);
				activity.openQrScanner(hash);
			} else {
				activity.openTab(sUrl);
			}
			return true;
		} else {
			boolean isConnected;
			// no mobile, no WiMAX and no other connection: offer retry or exit
			NetworkInfo mobile = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// getNetworkInfo can return null when the device lacks that network type, so each
			// result is null-checked.
			isConnected = (mobile != null) && mobile.isConnected();
			if (!isConnected) {
				NetworkInfo wimax = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
				if ((wimax == null || !wimax.isConnected()) && !DeviceUtil.isNetworkConnected(activity)) {
					new AlertDialog.Builder(activity.mContext).setTitle(R.string.txt_network).setMessage(R.string.check_no_mobile_alert_msg).setPositiveButton("재시도", new UrlLoadDialogListener(this, webView,url,0)).setNegativeButton("앱종료", new ConfirmDialogListener(this, 4)).create().show();
					return true;
				}
			}

			if (url.startsWith("tel:")) {
				activity.KTO_CALL_URI = url;
				// The full tel: URI stays on the activity for the confirm listener; only the
				// number after 'tel:' is shown. For example, 'tel:0123' shows '0123'.
				String sCallUri = activity.KTO_CALL_URI.split("tel:")[1];
				new AlertDialog.Builder(activity.mContext)
						.setTitle(R.string.txt_call)
						.setMessage(sCallUri)
						.setPositiveButton(R.string.txt_ok, new ConfirmDialogListener(this, 0))
						.setNegativeButton(R.string.txt_cancel, null)
						.create().show();

				return true;
			} else if (url.startsWith("webview.new:")) {
				String loadUrl = url.substring("webview.new:".length());
				activity.webViewAdd(loadUrl);

				return true;
			} else if (url.startsWith("webview.main:")) {
				String loadUrl = url.substring("webview.main:".length());
				activity.mWebView.loadUrl(loadUrl);
				return true;
			} else if (url.startsWith("webview.closeAll")) {
				activity.webViewRemoveAll();
				return true;
			} else if (url.startsWith("webview.close")) {
				activity.webViewRemove();
				return true;
			} else if (url.startsWith("photoupload:")) {
				HashMap hashMap = activity.parseUrlToParam(url);
				// The JS callback name defaults to 'returnPhotoImg' and is stored before the
				// permission check.
				activity.imageUploadCallbackJsFuncName = (String) hashMap.getOrDefault("callback", "returnPhotoImg");
				activity.checkPermission(hashMap);
				return true;
			} else if (url.startsWith("settings:")) {
				if (url.contains("allow3g=true")) {
					activity.prefs.edit().putBoolean("allow.cellula", true).apply();
				} else if (url.contains("allow3g=false")) {
					// Removing the key makes later reads of allow.cellula fall back to false. With
					// no connection, a dialog asks again.
					activity.prefs.edit().remove("allow.cellula").apply();
					isConnected = DeviceUtil.isNetworkConnected(activity.mContext);
					if (!isConnected) {
						new AlertDialog.Builder(activity.mContext).setTitle(R.string.txt_network).setMessage(R.string.check_mobile_alert_msg).setPositiveButton("사용", new ConfirmDialogListener(this, 2)).setNegativeButton("사용안함", new ConfirmDialogListener(this, 1)).create().show();
					}
				} else {
					if (url.contains("setHome=app")) {
						activity.prefs.edit().putString("home", "app").apply();
						return true;
					} else if (url.contains("setHome=local")) {
						activity.prefs.edit().putString("home", "local").apply();
						return true;
					} else if (url.contains("getAppPush")) {
						String toggle = "Y";
						if (!PushSettings.INSTANCE.isPushEnabled().booleanValue()) {
							toggle = "N";
						}
						// Answers the page by calling setPushUI with 'Y' or 'N'.
						activity.getWebView().loadUrl("javascript:setPushUI('" + toggle + "')");
						return true;
					}
					if (url.contains("setAppPush")) {
						HashMap param = activity.parseUrlToParam(url);
						String toggle = (String) param.get("setAppPush");
						// A missing setAppPush value leaves the push setting unchanged, and any
						// value other than 'Y' turns it off.
						if(toggle != null) {
							PushSettings.INSTANCE.setPushEnabled(toggle.equals("Y") ? true : false);
						}
						return true;
					} else if (url.contains("setPush")) {
						HashMap param = activity.parseUrlToParam(url);
						// A missing setPush value counts as off; userid and the flag are saved
						// together.
						boolean toggle = "Y".equals(param.get("setPush")) ? true : false;
						String userid = (String) param.get("userid");
						activity.prefs.edit().putString("userId", userid).putBoolean("useAlarm",  toggle).apply();
						PushSettings.INSTANCE.setPushEnabled(toggle);
					}
				}
				return true;
			} else if (url.startsWith("location:?getXY=")) {
				activity.getLocation();
				return true;
			} else if (url.startsWith("autorunair://")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					activity.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException ex) {
					// When the navigation app cannot be started, a dialog offers to install it.
					new android.app.AlertDialog.Builder(activity).setMessage("아이나비앱을 설치하거나 업데이트하시면 이용할 수 있습니다.\n설치 하시겠습니까?").setPositiveButton(android.R.string.yes, new ConfirmDialogListener(this, 3)).setNegativeButton(android.R.string.no, null).create().show();
					return true;
				}
			} else {

				Log.i("WebActivity", "url : " + url + " internal : " + false);
				// Any remaining URL is internal when isUnder matches an entry of internalUrls, or
				// else of internalDomainsQr. After the first hit no further entries are tested.
				boolean isInternalUrl = false;

				{
					Iterator iterator = activity.internalUrls.iterator();
					while (iterator.hasNext()) {
						String iurl = (String) iterator.next();

						Log.i("WebActivity", "iurl : " + iurl + " internal : " + isInternalUrl);
						if (!isInternalUrl && isUnder(url, iurl)) {
							isInternalUrl = true;
						}
					}
				}

				if (!isInternalUrl) {
					for (String containDomain : activity.internalDomainsQr) {
						if (isInternalUrl) break;
						if (isUnder(url, containDomain)) {
							isInternalUrl = true;
						}
					}
				}

				boolean isAllow = activity.prefs.getBoolean("allow.cellula",false);

				// allow.cellula defaults to false. With no connection and no permission, only the
				// dialog is shown, and the method falls to the final return true, so nothing loads
				// until the user chooses.
				if ((!DeviceUtil.isNetworkConnected(activity.mContext)) && !isAllow) {
					new AlertDialog.Builder(activity.mContext).setTitle(R.string.txt_network).setMessage(R.string.check_mobile_alert_msg).setPositiveButton("사용안함", activity.nClickListener).setNegativeButton("사용", new UrlLoadDialogListener(this, webView,url,1)).create().show();
				} else {
					boolean bUrl = isInternalUrl;
					// openBrowser=0 keeps an external URL in the view, and openBrowser=1 sends
					// even an internal one to another app.
					if (url.contains("openBrowser=0")) {
						bUrl = true;
					}
					if (!url.contains("openBrowser=1") && bUrl) {
						// The default result lets the web view load an internal URL.
						return super.shouldOverrideUrlLoading(webView, url);
					} else {
						// An external URL goes to another app, and a popup view is removed from
						// the container. With no handler app, the web view loads the URL after
						// all.
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							activity.startActivity(intent);
							if (webView != activity.mWebView) activity.webviewContainer.removeView(webView);
							return true;
						} catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
							return super.shouldOverrideUrlLoading(webView, url);
						}
					}
				}
			}
		}
		// Reached only after the no-connection dialog.
		return true;
	}
}
