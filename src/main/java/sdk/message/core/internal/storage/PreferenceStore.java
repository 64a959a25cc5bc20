/*
 * Wraps the app-private SharedPreferences file that holds the SDK's stored values. Reads go
 * through getString. The static put helpers only stage values on an editor, so the caller must
 * apply or commit it.
 */
package sdk.message.core.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

import io.zalvitra.message.csap.utils.LoggerUtils;

/**
 * The SDK's preferences: its ids, the member, pending lists and the runtime settings.
 */
public class PreferenceStore {
    public static final String TAG = LoggerUtils.tagFor(PreferenceStore.class);
    /**
     * These key strings are what is stored on the device. Renaming one orphans the value saved
     * under the old key.
     */
    public static final String KEY_UUID = "uuid";
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_MEMBER_INFO = "member_info";
    public static final String KEY_INSTALL_ID = "install_id";
    public static final String KEY_COOKIE_SYNC_TIME = "cookie_sync_time";
    public static final String KEY_COOKIE_SYNC_PENDING = "cookie_sync_pending";
    public static final String KEY_PENDING_LOG_LIST = "pending_log_list";
    public static final String KEY_PUSH_CAMPAIGN_LIST = "push_campaign_list";
    public static final String KEY_RECENT_GOODS = "recent_goods";
    public static final String KEY_RECOMMEND_INFO = "recommend_info";

    public final Context context;
    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.context = context.getApplicationContext();
        // MODE_PRIVATE limits the file to this app. Changing the file name starts from empty
        // preferences.
        this.preferences = this.context.getSharedPreferences("io.zalvitra.message.csap", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void putString(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
    }

    public static void putBoolean(SharedPreferences.Editor editor, String key, Boolean value) {
        // A null value throws NullPointerException when it is unboxed. The same holds for
        // putInteger.
        editor.putBoolean(key, value);
    }

    public static void putInteger(SharedPreferences.Editor editor, String key, Integer value) {
        editor.putInt(key, value);
    }
}
