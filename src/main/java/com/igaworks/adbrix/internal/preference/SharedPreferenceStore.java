/*
 * Implements Config on one SharedPreferences file held in a static field, so every instance reads
 * and writes the same store. The first constructor call opens the file through obtainPreferences,
 * and later calls reuse it. Puts lock on a shared static object and save with apply, which returns
 * before the write reaches disk, while clear and commit save synchronously with commit. JSON
 * values are stored as strings and parsed back on read.
 */
package com.igaworks.adbrix.internal.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.crypto.KeyStoreHelper;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferenceStore implements Config{

    /**
     * Shared by all instances and set once; after that, any Context passed to obtainPreferences is
     * ignored.
     */
    private static SharedPreferences preferences;
    private final Logger logger;
    private final KeyStoreHelper helper;
    private static final Object lock = new Object();

    public SharedPreferenceStore(Context context) {
        this.helper = new KeyStoreHelper(context);
        this.logger = Adbrix.getInstance().getLogger();
        preferences = obtainPreferences(context);
    }
    /**
     * Synchronized on the class so that two first calls on different threads assign the field only
     * once.
     */
    public static synchronized SharedPreferences obtainPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("shared_prefs:com.igaworks.adbrix", Context.MODE_PRIVATE);
        }
        return preferences;
    }
    @Override
    public void putString(String key, String value) {
        synchronized (lock) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    @Override
    public void clear() {
        // Removes only the keys listed below; any other key in the file is kept, and commit blocks
        // until the removal is written.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(ConfigKey.STRING_ADID.getValue());
        editor.remove(ConfigKey.STRING_GAID.getValue());
        editor.remove(ConfigKey.STRING_UUID.getValue());
        editor.remove(ConfigKey.BOOLEAN_ADID_OPT_OUT.getValue());
        editor.remove(ConfigKey.STRING_PACKAGE_NAME.getValue());
        editor.remove(ConfigKey.STRING_INSTALLER.getValue());
        editor.remove(ConfigKey.STRING_APP_VERSION.getValue());
        editor.remove(ConfigKey.STRING_DFN_ID.getValue());
        editor.remove(ConfigKey.STRING_IGAW_ID.getValue());
        editor.remove(ConfigKey.STRING_INSTALL_REFERRER.getValue());
        editor.remove(ConfigKey.LONG_REFERRER_CLICK_TIMESTAMP_SECONDS.getValue());
        editor.remove(ConfigKey.LONG_INSTALL_BEGIN_TIMESTAMP_SECONDS.getValue());
        editor.remove(ConfigKey.BOOLEAN_GOOGLE_PLAY_INSTANT_PARAM.getValue());
        editor.remove(ConfigKey.LONG_REFERRER_CLICK_TIMESTAMP_SERVER_SECONDS.getValue());
        editor.remove(ConfigKey.LONG_INSTALL_BEGIN_TIMESTAMP_SERVER_SECONDS.getValue());
        editor.remove(ConfigKey.INT_APP_INSTALL_COMPLETED.getValue());
        editor.remove(ConfigKey.STRING_CLICK_ADKEY.getValue());
        editor.remove(ConfigKey.INT_APP_FIRST_OPEN.getValue());

        editor.commit();
    }


    @Override
    public String getString(String key, String def) {

        String value = preferences.getString(key, def);
        // When CommonUtils.isNullOrEmpty flags the stored value, def is returned, so such a value
        // reads the same as a missing key.
        if (CommonUtils.isNullOrEmpty((Object) value)) {
            return def;
        } else {
            return value;
        }
    }

    @Override
    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    @Override
    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    @Override
    public void putInt(String key, int value) {
        synchronized (lock) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    @Override
    public JSONObject getJsonObject(String key, JSONObject def) {
        // Read with a null default so that absence is detected here and the caller's def is
        // returned without being parsed.
        String jsonStr = preferences.getString(key, null);

        if (CommonUtils.isNullOrEmpty((Object) jsonStr)) {
            return def;
        }

        try {
            return new SafeJSONObject(jsonStr);
        } catch (JSONException e) {
            logger.w("DefaultPreference", e);
            return def;
        }
    }

    @Override
    public void putJsonArray(String key, JSONArray value) {
        // Values that CommonUtils.isNullOrEmpty flags are not written, leaving any earlier value
        // under the key in place.
        if (CommonUtils.isNullOrEmpty((Object) value)) {
            return;
        }
        synchronized (lock) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value.toString());
            editor.apply();
        }
    }
    @Override
    public void putLong(String key, long value) {
        synchronized (lock) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    @Override
    public void putBoolean(String key, boolean value) {
        synchronized (lock) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }


    @Override
    public void commit() {
        // Commits a new editor that holds no edits of its own and waits synchronously; the puts
        // have already handed their changes to apply.
        preferences.edit().commit();
    }

    @Override
    public void putJsonObject(String key, JSONObject value) {
        // Same rule as putJsonArray: a flagged value leaves the key unchanged.
        if (CommonUtils.isNullOrEmpty((Object) value)) {
            return;
        }
        synchronized (lock) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value.toString());
            editor.apply();
        }
    }

}
