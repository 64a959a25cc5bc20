package com.calvirio.kr.common;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Passes the web pages' crash report data on to Crashlytics. */
public class CrashlyticsManager {
	private static CrashlyticsManager instance;

	/**
	 * Created on first use without locking; the instance holds no state of its own.
	 */
	public static CrashlyticsManager getInstance() {
		if (instance == null) {
			instance = new CrashlyticsManager();
		}
		return instance;
	}

	public void setUserID(String userID) {
		FirebaseCrashlytics.getInstance().setUserId(userID);
	}

	/** The value keeps its JSON type where Crashlytics has one for it, else goes as text. */
	public void setCustomValue(String key, Object value) {
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		// Integer and Long are tested before Number, so only other numbers become doubles: 3 stays
		// an int, 2.5f goes as 2.5. null goes as the text "null".
		if (value instanceof Boolean) crashlytics.setCustomKey(key, (Boolean) value);
		else if (value instanceof Integer) crashlytics.setCustomKey(key, (Integer) value);
		else if (value instanceof Long) crashlytics.setCustomKey(key, (Long) value);
		else if (value instanceof Number) crashlytics.setCustomKey(key, ((Number) value).doubleValue());
		else crashlytics.setCustomKey(key, String.valueOf(value));
	}

	public void sendLog(String message) {
		FirebaseCrashlytics.getInstance().log(message);
	}

	public void sendCrashError(Exception e) {
		FirebaseCrashlytics.getInstance().recordException(e);
	}
}
