package com.calvirio.kr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class GCMServerUtilities {
	private static final String TAG = GCMServerUtilities.class.getSimpleName();
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	/**
	 * Register this account/device pair within the server.
	 */
	public static String register(final Context context, final String gcmToken, boolean isRegisteredPush) {
		Log.i(TAG, "registering device ");
		String serverUrl;

		// The endpoint and method name are fixed; only the form fields vary per call.
		serverUrl = App.getServerBase() + "/Push.do?method=setDeviceInfo";

		Map<String, String> params = new HashMap<>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		params.put("deviceId", gcmToken);
		String userId = prefs.getString("userId", "");
		params.put("userId", userId);
		params.put("pushYn", isRegisteredPush ? "Y" : "N");

		String sentDeviceId = prefs.getString("push.sentDeviceId", "");
		// Skips the network call when this token was already sent with the same userId and pushYn.
		if (gcmToken.equals(sentDeviceId) && userId.equals(prefs.getString("push.sentUserId", ""))
				&& params.get("pushYn").equals(prefs.getString("push.sentPushYn", ""))) {
			Log.d(TAG, "register: already sent push token : " + sentDeviceId);
			return null;
		} else {
			Log.d(TAG, "register: registering push token : " + gcmToken);
		}

		Log.d(TAG, "Attempt to register");
		try {
			OkHttpClient client = new OkHttpClient();

			FormBody.Builder formBuilder = new FormBody.Builder();

			// osType is added before the params map, so it always comes first in the form body.
			formBuilder.add("osType", "A");

			for (String key : params.keySet()) {
				formBuilder.add(key, params.get(key));
			}

			RequestBody body = formBuilder.build();

			Request request = new Request.Builder().url(serverUrl).post(body).build();

			Response response = client.newCall(request).execute();
			ResponseBody responseBody = response.body();

			// A missing body or non-JSON reply throws here and lands in the catch, leaving the
			// sent-token keys untouched so a later call retries.
			JSONObject json = new JSONObject(responseBody.string());

			int versionCode = getAppVersion();

			// Saved only after a parsed reply; the version code stored here is what
			// getRegistrationId compares against.
			prefs.edit()
					.putString("push.deviceId", gcmToken)
					.putString("push.sentDeviceId", gcmToken)
					.putString("push.sentUserId", userId)
					.putString("push.sentPushYn", params.get("pushYn"))
					.putInt("push.reg.vcode", versionCode)
					.apply();

			Log.i(TAG, "register : regid = " + gcmToken + ", app ver : " + versionCode);

			// Returns null when the reply has no deviceId, the same value as the skip and failure
			// paths, so callers cannot tell these cases apart.
			return json.optString("deviceId", null);
		} catch (Exception e) {
			Log.e(TAG, "Failed to register on attempt ", e);
			return null;
		}
	}

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * SUPPORTED GOOLGE PLAY SERVICE
	 */
	public static boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		// Any non-success code returns false; an unrecoverable one also closes the activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.e(TAG, "checkPlayService : This device is not supported.");
				Toast.makeText(activity, "구글 플레이 서비스를 사용할 수 없습니다 " + resultCode, Toast.LENGTH_LONG).show();
				activity.finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if the registration is not complete.
	 */
	public static String getRegistrationId() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getApp());

		String registrationId = prefs.getString("push.deviceId", "");
		if (TextUtils.isEmpty(registrationId)) {
			Log.i(TAG, "getRegistrationId : Registration not found.");
			return "";
		}

		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("push.reg.vcode", 0);
		int currentVersion = getAppVersion();
		// A stored version of 0 (key missing) never matches a real version code, so the id is
		// treated as absent.
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "getRegistrationId : App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion() {
		Context context = App.getApp();

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// versionCode is deprecated on newer APIs but still returns the low 32 bits of the
			// long code.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
