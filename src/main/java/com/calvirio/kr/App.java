package com.calvirio.kr;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import io.zalvitra.message.csap.Zalvitra;
import io.zalvitra.message.csap.ZalvitraConfig;

import com.calvirio.kr.common.CustomExceptionHandler;

import java.io.File;

/**
 * The application: holds the instance and the server addresses. Each address is a setting: a
 * Java system property of the same name when given (runs point it at this machine), else the
 * string resource.
 */
public class App extends Application {
	/**
	 * Set in onCreate. The static getters below read it, so they fail with a NullPointerException
	 * if called before Application.onCreate has run.
	 */
	private static App app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		// the Zalvitra SDK is set up at start (its key from ServiceKeyProvider)
		Zalvitra.configure(this, new ZalvitraConfig());
		// crashes are stored by this handler, and those stored before are uploaded at start
		CustomExceptionHandler exceptionHandler = new CustomExceptionHandler(this);
		// The handler is installed before pending logs are handled, so a crash during that upload
		// is stored as well.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		exceptionHandler.checkPendingLog();
	}

	public static App getApp() {
		return app;
	}

	/**
	 * Only a null property falls back to the resource, so an empty system property still wins and
	 * yields "".
	 */
	public static String setting(String key, int resId) {
		String value = System.getProperty(key);
		return value != null ? value : app.getString(resId);
	}

	public static String getServerBase() {
		return setting("server.base", R.string.server_base);
	}

	public static String getBundleUrl() {
		return setting("server.bundle", R.string.server_bundle);
	}

	public static String getUpdateUrl() {
		return getServerBase() + "/app/version.do";
	}

	public static String getUploadUrl() {
		return getServerBase() + "/MobileUpload.do";
	}

	public static File getSiteDir() {
		return new File(app.getFilesDir(), "site");
	}

	public String getInstallationsId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void exitApp(Activity activity) {
		activity.finishAffinity();
		// Exiting the process resets every static (app, Common.sentGroobeEvent) for the next
		// start.
		System.exit(0);
	}
}
