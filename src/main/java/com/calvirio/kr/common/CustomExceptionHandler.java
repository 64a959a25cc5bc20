/*
 * Records uncaught crashes as JSON entries in a private "errors" preferences file and later
 * uploads them in one batch. The constructor stores the context in a static field and remembers
 * the previous default handler. uncaughtException saves the crash through processException and
 * logError, then hands it on to that previous handler. checkPendingLog reads every stored entry,
 * posts them together as a form field, and clears the file only after a successful response, so
 * entries survive failed uploads until the next call. The static logging methods depend on a
 * handler having been constructed first.
 */
package com.calvirio.kr.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.calvirio.kr.App;
import com.calvirio.kr.R;
import com.calvirio.kr.WebActivity;
import com.calvirio.kr.buildconfig.BuildConfigFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Handler that was the default at construction time; crashes are passed on to it after they
	 * are recorded.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;
	/**
	 * Static and shared by all instances; each constructor sets it, so the static methods use the
	 * most recently supplied context.
	 */
	private static Context appContext;
	/**
	 * Report endpoint override; when it is null, checkPendingLog builds the address from the
	 * server.report setting.
	 */
	private static String url;


	protected static void setErrorReportURL(String url) {
		CustomExceptionHandler.url = url;
	}

	public CustomExceptionHandler(Context context) {
		this.appContext = context;
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Recording comes first so the entry is stored before the previous handler, which may end
		// the process, runs.
		processException(t, e);
		
		defaultUEH.uncaughtException(t, e);
	}

	public static void processException(Thread t, Throwable e) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();
		// The summary is the class name and message, e.g. "java.lang.IllegalStateException: bad
		// state"; a null message appears as "null".
		String summary = e.getClass().getName() + ": " + e.getMessage();
			
		logError(summary, stacktrace);
		
	}

	public static void logError(String summary, String stacktrace) {
		// This is the package of this handler class, not the application package name looked up
		// below.
		String packageName = CustomExceptionHandler.class.getPackage().getName();
		Map<String, Object> data = new HashMap<String, Object>();
		
		// GET CURRENT PACKAGE INFORMATION
		ComponentName currentApp = new ComponentName(appContext, WebActivity.class);
		// The version fields stay 0 and empty when the package lookup fails.
		int versionCode = 0;
		String versionName = "";
		PackageInfo packageInfo = null;
		try {
			packageInfo = appContext.getPackageManager().getPackageInfo(currentApp.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// STORE ID
		String storeId = BuildConfigFactory.getInstance().getStoreId();

		if (packageInfo != null) {
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		}
		
		Calendar calendar = Calendar.getInstance();
		// Seconds since the epoch; e.g. 123456789 ms gives 123456, which also forms the storage
		// key.
		long timestamp = calendar.getTimeInMillis() / 1000;
		
		JSONObject obj = new JSONObject();
		ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		String wifiNetwork = "Wifi";
		String mobileNetwork = "Mobile";
		String noNetwork = "No Network";
		
		String usingNetWork = "";
		
		// Either NetworkInfo is null on a device without that network; Wifi wins when both are connecting.
		if(wifiInfo != null && wifiInfo.isConnectedOrConnecting()){
			usingNetWork = wifiNetwork;
		} else if(mobileInfo != null && mobileInfo.isConnectedOrConnecting()){
			usingNetWork = mobileNetwork;
		} else {
			usingNetWork = noNetwork;
		} 

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH);
			
			obj.put("timestamp", timestamp);
			obj.put("time", sdf.format(calendar.getTime()));
			obj.put("packageName", packageName);
			obj.put("version.code", versionCode);
			obj.put("version.name", versionName);
			obj.put("version.store", storeId);
			obj.put("version.debug", Constants.isDebugMode);
			obj.put("device.version", Build.VERSION.RELEASE);
			obj.put("device.model", Build.MANUFACTURER + '/' + Build.DEVICE + '/' + Build.MODEL);
			obj.put("device.network", usingNetWork);
			obj.put("serverURL", App.getServerBase());
			obj.put("summary", summary);
			obj.put("trace", stacktrace);

			// Entries are keyed "err_" plus seconds, so two crashes logged in the same second
			// share a key and the later one replaces the earlier.
			SharedPreferences pref = appContext.getSharedPreferences("errors", Context.MODE_PRIVATE);
			String save = obj.toString();
			
			// commit() writes synchronously, so during a crash the entry reaches disk before the
			// process dies.
			pref.edit().putString("err_" + timestamp, save).commit();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void sendToServer(String stacktrace) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.appContext);
		
		ComponentName currentApp = new ComponentName(appContext, WebActivity.class);
		int versionCode = 0;
		String versionName = "";
		PackageInfo packageInfo = null;
		try {
			packageInfo = appContext.getPackageManager().getPackageInfo(currentApp.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (packageInfo != null) {
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		}
	}

	public void checkPendingLog() {
		final SharedPreferences pref = appContext.getSharedPreferences("errors", Context.MODE_PRIVATE);
		Map<String, ?> data = pref.getAll();
		ArrayList<String> parsedData = new ArrayList<String>();
		
		// The TreeSet sorts keys as strings, which puts entries in chronological order as long as
		// the second counts have the same number of digits.
		for (String key : new TreeSet<String>(data.keySet())) {
			String entry = pref.getString(key, null);
			if (entry == null) continue;
			parsedData.add(entry);
		}
		
		// IF NO DATA IN PREFERENCE, EXIT FUNCTION
		if (parsedData.size() == 0) return;
		
		OkHttpClient client = new OkHttpClient();
		

		try {
			JSONObject jsonData = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			
			for (String log : parsedData) {
				// Each stored string is parsed back into an object; one malformed entry throws
				// JSONException, which stops the whole upload and leaves the file untouched.
				jsonArray.put(new JSONObject(log));
			}
			
			jsonData.put("data", jsonArray);
			
			// The batch is sent as the form field "json", holding {"data": [entry, ...]}.
			RequestBody postBody = new FormBody.Builder()
					.add("json", jsonData.toString())
					.build();
			
			Request req = new Request.Builder()
					.url(url != null ? url : App.setting("server.report", R.string.server_report) + "/app/report.php")
					.post(postBody)
					.build();

			client.newCall(req).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {

				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if (response.isSuccessful()) {
						if (response.isSuccessful()) {
							// Clearing only on success keeps the entries for a retry when the
							// request fails or the server rejects it.
							pref.edit().clear().apply();
						}
					}
					// Closing releases the response body on both the success and the rejection
					// path.
					response.close();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
};
