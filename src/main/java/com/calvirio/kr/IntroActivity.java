/*
 * Decides where the app goes at launch. A push-notification intent is forwarded at once to
 * WebActivity, with its link resolved against PlatformInfo.baseUrl. Any other launch clears the
 * stored unread count and notification, resets the launcher badge, and then either shows the
 * permission layout or continues in postOnCreate. postOnCreate may ask for push consent, then
 * records a launch URL or deep link, checks the connection, and either starts PreloadTask or shows
 * a network dialog. Dialog buttons hand control to DialogClickHandler with numeric codes, and
 * onClickPermission stores the cellular and push flags before requesting permissions through
 * PermissionRequest.
 */
package com.calvirio.kr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.igaworks.adbrix.internal.badge.LauncherBadge;
import com.igaworks.adbrix.internal.compat.OreoNotifications;
import com.igaworks.adbrix.internal.dialog.DialogClickHandler;
import com.igaworks.adbrix.internal.permission.PermissionCallback;
import com.igaworks.adbrix.internal.tasks.PreloadTask;
import com.igaworks.adbrix.internal.permission.PermissionRequest;
import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.push.DeviceUtil;
import com.igaworks.adbrix.internal.push.PushSettings;
import com.igaworks.adbrix.internal.tasks.SiteCheckStep;

import io.zalvitra.message.csap.Zalvitra;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadgeException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends Activity {
	
	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------
	
	private final String TAG = "IntroActivity";
	
	// Cellular Connection State
	private final int NORMAL = 0;
	/**
	 * checkPhoneState returns NORMAL or MOBILE, and checkStartPoint maps each state to an
	 * immediate start or to a confirmation dialog.
	 */
	private final int MOBILE = 1;
	private final int ROAMING = 2;
	
	
	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	
	public SharedPreferences prefs;
	/**
	 * Private "siteBundle" file holding base.checksum and patch.checksum; initSiteBundle posts
	 * these values and onClickClearBundle wipes them.
	 */
	private SharedPreferences prefsSiteBundle;
	public TextView txtProgressTitle;
	
	/**
	 * Shown while the "permission.confirm.201910" flag is unset and hidden once postOnCreate
	 * passes the push-consent check.
	 */
	View layoutPermission = null;
	View layoutPatch;

	// Intent URL
	public String sUrl = null;
	/**
	 * Holds the whole data URI of a VIEW intent in two cases: when it has no url parameter but
	 * contains "http", or when it uses the visitkoreaapp scheme.
	 */
	public String deepLinkUrl = null;

	
	// -------------------------------------------------------------------------
	// Overriding
	// -------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intro);

		// From Android 12 on, a tapped Zalvitra notification opens this screen directly (before, its
		// receiver logs the open); an intent without the campaign extras is ignored.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) Zalvitra.getInstance().logPushOpenedAsync(getIntent());

		sUrl = null;

		//region Push Logic
		Bundle extras = getIntent().getExtras();
		// A push intent skips the permission, consent and network steps: WebActivity is launched
		// and onCreate returns before any layout field is looked up.
		if(extras != null &&  extras.containsKey("KTO_PUSH_SERVICE_KEY")){
			// 웹뷰 띄우기면서 LINK 값 전달
		    Intent target = null;
	        String sLink = extras.getString("KTO_PUSH_SERVICE_KEY");
	        
	        // Must run before the link is built, because it sets the PlatformInfo.baseUrl that
	        // relative links are joined to.
	        appInit();
	        target = new Intent(IntroActivity.this, WebActivity.class);
			addPushDataForIntent(target);
			if(sLink != null && sLink.length() > 0) {
				if(sLink.startsWith("http")){
					target.putExtra("link", sLink);
				} else {
					// With baseUrl B, "event/1" and "/event/1" both become B + "/event/1". A null
					// or empty link adds no "link" extra.
					target.putExtra("link", PlatformInfo.baseUrl + (sLink.startsWith("/")?"":"/") + sLink);
				}
			}
			startActivity(target);
			return;
		}
		//endregion

		layoutPermission = findViewById(R.id.layout_permission);
		layoutPatch = findViewById(R.id.layout_patch);
		// Starts invisible; only onClickClearBundle makes it visible.
		layoutPatch.setVisibility(View.INVISIBLE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		layoutPermission.setVisibility(View.GONE);
		
		txtProgressTitle = findViewById(R.id.txtProgressTitle); 
		prefsSiteBundle = getSharedPreferences("siteBundle", Context.MODE_PRIVATE);
		
		// Removes the plain "permission.confirm" key; the gate further down reads
		// "permission.confirm.201910" instead.
		prefs.edit().remove("permission.confirm").apply();

		// APP아이콘 Noti 제거
		prefs.edit().putInt("push.unreadcnt", 0).apply();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			OreoNotifications.getNotificationManager();
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// On API 26 and above, cancels the posted notification with id 1 after the stored
			// unread count is set to 0.
			notificationManager.cancel(1);
		}

		// Detect badge support once, then reset the launcher badge
		if (LauncherBadge.supported == null) {
			// The second null check inside LOCK lets only one thread run detection; the Boolean
			// result stays in static state for later launches.
			synchronized (LauncherBadge.LOCK) {
				if (LauncherBadge.supported == null) {
					String badgeError = null;
					// Tries up to three times. The first successful findBadger sets the badge
					// count, records TRUE and stops the loop; otherwise badgeError keeps the last
					// failure message.
					for (int i = 0; i < 3; i++) {
						try {
							Log.i("ShortcutBadger", "Checking if platform supports badge counters, attempt "
									+ String.format("%d/%d.", i + 1, 3));
							if (LauncherBadge.findBadger(this)) {
								LauncherBadge.badger.setBadgeCount(this, LauncherBadge.launchComponent);
								LauncherBadge.supported = Boolean.TRUE;
								Log.i("ShortcutBadger", "Badge counter is supported in this platform.");
								break;
							}
							badgeError = "Failed to initialize the badge counter.";
						} catch (Exception ex) {
							badgeError = ex.getMessage();
						}
					}
					// After three failed attempts, FALSE is recorded so later launches skip
					// detection and the badge reset below.
					if (LauncherBadge.supported == null) {
						Log.w("ShortcutBadger", "Badge counter seems not supported for this platform: " + badgeError);
						LauncherBadge.supported = Boolean.FALSE;
					}
				}
			}
		}
		// Unboxing is fine here, because the block above leaves supported non-null.
		if (LauncherBadge.supported) {
			try {
				// Looks for a badger first if none is held. Any failure is wrapped in
				// ShortcutBadgeException and only logged at DEBUG, so startup continues.
				if (LauncherBadge.badger == null && !LauncherBadge.findBadger(this)) {
					throw new ShortcutBadgeException("No default launcher available");
				}
				try {
					LauncherBadge.badger.setBadgeCount(this, LauncherBadge.launchComponent);
				} catch (Exception ex) {
					throw new ShortcutBadgeException("Unable to execute badge", ex);
				}
			} catch (ShortcutBadgeException ex) {
				if (Log.isLoggable("ShortcutBadger", Log.DEBUG)) {
					Log.d("ShortcutBadger", "Unable to execute badge", ex);
				}
			}
		}

		// Until the flag is true, startup waits on the permission layout for onClickPermission;
		// otherwise it continues directly.
		if(!prefs.getBoolean("permission.confirm.201910", false)) {
			layoutPermission.setVisibility(View.VISIBLE);
		} else{
			postOnCreate();
		}
	}
	
	// PopUp Push , Intent 
	public final void postOnCreate() {
		boolean isAgreePush = prefs.getBoolean("push.confirm.202208", false);
		// Asks for consent only when "push.confirm.202208" is unset and
		// PushSettings.isDevicePushEnabled() is true. In that case the rest of postOnCreate does
		// not run here; the buttons pass codes 4 and 3 to DialogClickHandler.
		if(!isAgreePush && PushSettings.isDevicePushEnabled()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(IntroActivity.this);
			dialog.setTitle("'대한민국 구석구석'에서 이벤트·혜택 알림을 보내고자 합니다.").setMessage("푸시 알림을 통해 이벤트, 혜택 내용 등을 전송하고자 합니다.\n앱 푸시에 수신 동의하시겠습니까?")
					.setPositiveButton("허용", new DialogClickHandler(this, 4))
					.setNegativeButton("허용 안 함", new DialogClickHandler(this, 3));
			dialog.create().show();
			return;
		}

		layoutPermission.setVisibility(View.GONE);

		ArrayList<Integer> splashImages = new ArrayList<>();
		splashImages.add(R.drawable.splash_image_01);
		Collections.shuffle(splashImages);

		// Loads version info into static PlatformInfo only if it has not already been loaded.
		if (TextUtils.isEmpty(PlatformInfo.versionName)) {
			PlatformInfo.loadVersionInfo(this);
		}

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// A "url" extra takes precedence, and VIEW intent data is then not read.
		if (url != null) {
			sUrl = url;
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri data = intent.getData();
			sUrl = data.getQueryParameter("url");
			if (sUrl == null && data.toString().contains("http")) {
				deepLinkUrl = data.toString();
			}
			// The custom scheme keeps the full URI in deepLinkUrl even when a url parameter was
			// found.
			if (data.getScheme().equalsIgnoreCase("visitkoreaapp")) {
				deepLinkUrl = data.toString();
			}
		}

		checkStartPoint();
		// Stores the width in pixels of the default display in static PlatformInfo.screenWidth.
		checkDisplay();
	}

	public final void addPushDataForIntent(Intent intent) {
		// The "pushData" map extra is copied unchanged to the forwarded intent; if it is absent,
		// nothing is added.
		Map<String, String> pushData = (Map<String, String>) getIntent().getSerializableExtra("pushData");
		if (pushData != null)
			intent.putExtra("pushData", (Serializable) pushData);
	}

	public final void appInit() {
		Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        }
        
        // Re-reads the server base from App on every call, including each push intent.
        PlatformInfo.baseUrl = App.getServerBase();
	}

	
	// -------------------------------------------------------------------------
	// Initialize
	// -------------------------------------------------------------------------
	final boolean initSiteBundle() {
		// Posts SiteCheckStep to the UI thread, while the request below uses a blocking execute,
		// so this method has to run off the main thread.
		runOnUiThread(new SiteCheckStep(this, 15));
		
		// Sends empty strings when nothing is stored, for example right after onClickClearBundle,
		// together with the fixed os value "A".
		String baseCheckSum = prefsSiteBundle.getString("base.checksum", "");
		String patchCheckSum = prefsSiteBundle.getString("patch.checksum", "");

		OkHttpClient client = new OkHttpClient();
		FormBody body = new FormBody.Builder()
			.add("base.checksum", baseCheckSum)
			.add("patch.checksum", patchCheckSum)
			.add("os", "A")
			.build();
		Request request = new Request.Builder()
			.url(App.getBundleUrl())
			.post(body)
			.build();

		try {
			// Reads the entire response body into memory; the parsed JSON is printed to stdout
			// with an indent of 2.
			String responseBody = client.newCall(request).execute().body().string();
			
			JSONObject jObj = new JSONObject(responseBody);
			System.out.println(jObj.toString(2));
			return true;
		} catch(RuntimeException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Network, parse and runtime exceptions are only printed, and the method returns true here
		// as well.
		return true;
	}
	
	// -------------------------------------------------------------------------
	// Helper Class
	// -------------------------------------------------------------------------
	private HashMap<String, String> parseUrlToParam(String url) {
	    String[] params = url.split("\\?|&|:");

		HashMap<String, String> map = new HashMap<String, String>();
	    for (String param : params)
	    {
	        String[] pair = param.split("=");
	        if(pair.length > 1) map.put(pair[0], pair[1]);
	    }
	    
	    return map;
	}

	
	// -------------------------------------------------------------------------
	// Others
	// -------------------------------------------------------------------------
	private void checkDisplay() {
		DisplayMetrics displayMetrics = new DisplayMetrics();  
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		PlatformInfo.screenWidth = displayMetrics.widthPixels;
	}
	
	private int checkPhoneState() {
		int phoneState = NORMAL;
		
		ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);   
	
		boolean n3G = false;
		n3G = info != null ? info.isConnected() : false;
		// MOBILE means the mobile network is connected while DeviceUtil.isNetworkConnected reports
		// false. Example: on cellular only, with no allowance stored, this method returns MOBILE
		// and the 3G dialog is shown.
		n3G = n3G && !DeviceUtil.isNetworkConnected(this) ? true : false;
		
		if( n3G )
			phoneState = MOBILE;
	
		// A stored cellular allowance overrides detection and forces NORMAL.
		if( prefs.getBoolean("allow.cellula", false) )
			phoneState = NORMAL;

		return phoneState;
	}
	
	private void checkStartPoint() {
		switch (checkPhoneState()) {
			case NORMAL: {
				startActivity();
			} break;
			
			case MOBILE:
				showDialog(R.string.IntroActivity_3G_Dialog_Title, R.string.IntroActivity_3G_Dialog_Message, R.string.IntroActivity_3G_Dialog_Positive, R.string.IntroActivity_3G_Dialog_Negative);
				break;
				
			case ROAMING:
				showDialog(R.string.IntroActivity_Roaming_Dialog_Title,	R.string.IntroActivity_Roaming_Dialog_Message, R.string.IntroActivity_Roaming_Dialog_Positive, R.string.IntroActivity_Roaming_Dialog_Negative);
				break;
		}
	}
	
	/**
	 * Takes string resource IDs. The positive button passes code 7 and the negative button code 0
	 * to DialogClickHandler.
	 */
	private void showDialog(int title, int message, int positiveButton, int negativeButton) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle(title);
		alert.setMessage(message);
		
		alert.setPositiveButton(positiveButton, new DialogClickHandler(this, 7));
		
		alert.setNegativeButton(negativeButton, new DialogClickHandler(this, 0));
		
		alert.show();	
	}
	
	public final void startActivity() {
		// Goes straight to the preload when DeviceUtil reports a connection or cellular use is
		// allowed.
		if(DeviceUtil.isNetworkConnected(this) || prefs.getBoolean("allow.cellula", false)) {
			startIntro();
			return;
		}

		// --------------------------------- CHECK MOBILE ---------------------------------

		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfos[] = cm.getAllNetworkInfo();

		boolean isAllOff = true;
		// isAllOff stays true unless at least one network reports CONNECTED.
		for (int i = 0; i < netInfos.length; i++) {
			if (netInfos[i].getState() == NetworkInfo.State.CONNECTED)
				isAllOff = false;
		}
		
		if (isAllOff) {
			// With no connected network, shows a dialog whose buttons pass codes 6 and 5.
			new AlertDialog.Builder(this)
			.setTitle(R.string.txt_network)
			.setMessage(R.string.check_mobile_alert_msg)
			.setPositiveButton("재시도", new DialogClickHandler(this, 6))
			.setNegativeButton("앱종료", new DialogClickHandler(this, 5)).create().show();
			
		} else {
			if(!prefs.getBoolean("allow.cellula", false))
			{	
				// Some network is connected but cellular is not allowed, so the user is asked,
				// with codes 7 and 2 through the listener fields below.
				new AlertDialog.Builder(this)
				.setTitle(R.string.txt_network)
				.setMessage(R.string.check_mobile_alert_msg)
				.setPositiveButton("사용", yClickListener)
				.setNegativeButton("사용안함", nClickListener).create().show();
			}
		}	
	}
	
	/**
	 * Both listeners are created when the activity is constructed; code 7 is the same one used by
	 * the positive button in showDialog.
	 */
	DialogInterface.OnClickListener yClickListener = new DialogClickHandler(this, 7);
	
	DialogInterface.OnClickListener nClickListener = new DialogClickHandler(this, 2);
	
	@SuppressLint("StaticFieldLeak")
	public final void startIntro() {
		layoutPatch.setVisibility(View.INVISIBLE);
		// Hides the patch layout and hands the rest of startup to PreloadTask, built with this
		// activity.
		new PreloadTask(this).execute(new Void[0]);
	}


	// -------------------------------------------------------------------------
	// Temp Code
	// -------------------------------------------------------------------------
	public void onClickClearBundle(View view) {
		// Clears the stored checksums, so the next initSiteBundle posts empty values. It also
		// shows the patch layout and deletes the site directory.
		prefsSiteBundle.edit().clear().apply();
		layoutPatch.setVisibility(View.VISIBLE);
		PlatformInfo.deleteRecursive(App.getSiteDir());
	}
	
	public void onClickInitBundle(View view) {
		// Starts a SiteInitThread that is given this activity.
		new SiteInitThread(this).start();
	}

	//권한획득 버튼
	public void onClickPermission(View v) {
		PlatformInfo.preventDoubleClick(v);
		// Saves the cellular allowance and "push.confirm" before asking for permissions;
		// postOnCreate reads the separate "push.confirm.202208" key.
		prefs.edit()
				.putBoolean("allow.cellula", true)
				.putBoolean("push.confirm", true)
				.apply();

		PermissionCallback callBack = new PermissionCallback(IntroActivity.this, 1);
		ArrayList permissions = new ArrayList();
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

		// Location permissions are requested in every case. API 33 and above adds
		// POST_NOTIFICATIONS, and older versions add READ_EXTERNAL_STORAGE instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissions.add(Manifest.permission.POST_NOTIFICATIONS);
		}else{
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		String[] targetPermissions = (String[]) permissions.toArray(new String[permissions.size()]);
		PermissionRequest permissionRequest = new PermissionRequest();
		// The result is delivered to a PermissionCallback created with this activity and code 1.
		permissionRequest.listener = callBack;
		permissionRequest.permissions = targetPermissions;
		permissionRequest.request();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent first lets appInit and addPushDataForIntent read the new extras
		// instead of those from the launch intent.
		setIntent(intent);

		//region Push Logic
		Bundle extras = getIntent().getExtras();
        // Only push intents are acted on here; any other new intent is just stored as the current
        // intent.
        if(extras != null &&  extras.containsKey("KTO_PUSH_SERVICE_KEY")){
            Intent target = null;
            String sLink = extras.getString("KTO_PUSH_SERVICE_KEY");
            
            appInit();
            target = new Intent(IntroActivity.this, WebActivity.class);
        	addPushDataForIntent(target);
			if(sLink != null && sLink.length() > 0) {
				if(sLink.startsWith("http")){
					target.putExtra("link", sLink);
				} else {
					target.putExtra("link", PlatformInfo.baseUrl + (sLink.startsWith("/")?"":"/") + sLink);
				}
			}
        	startActivity(target);
        }
		//endregion
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
}
