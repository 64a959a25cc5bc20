/*
 * Resolves a push display setting through one chain: the in-memory cache, then every value in the
 * preference store, then an app resource of the same name and type. The typed getters wrap read
 * and fall back to their default when nothing is found or the value has another type. A found
 * value is cached for this instance's life, so later preference changes are not seen by the same
 * PushConfig. A lookup that finds nothing is not cached and is tried again on the next call.
 */
package config;

import android.content.Context;

import io.zalvitra.message.csap.R;
import io.zalvitra.message.csap.utils.LoggerUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.message.core.internal.storage.PreferenceStore;

/**
 * The push display's settings: each is read once (then cached) from the runtime settings that
 * Zalvitra.configure stores, else from the app's resource of the same name, else a default.
 */
public class PushConfig {
    public static final String LOG_TAG = LoggerUtils.tagFor(PushConfig.class);

    public final Context context;
    public final Context appContext;
    /**
     * Holds only non-null values; a ConcurrentHashMap would throw on a null put.
     */
    public final Map<String, Object> cache = new ConcurrentHashMap<>();
    public final PreferenceStore runtimeConfig;

    public PushConfig(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.runtimeConfig = new PreferenceStore(context);
    }

    public String getString(String key, String defaultValue) {
        Object value = read(key, "string");
        return value instanceof String ? (String) value : defaultValue;
    }

    /**
     * Takes the default first and the key second, the reverse of getString. A string stored under
     * the key yields the default, not a parsed int.
     */
    public int getInt(int defaultValue, String key) {
        Object value = read(key, "integer");
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /** The configured icon's drawable: 1 the large icon, 2 the small one; 0 when none is set. */
    public int getIconResId(int which) {
        String name = getString(context.getString(which == 1
                ? R.string.KEY_VARIABLE_PUSH_LARGE_NOTIFICATION_ICON : R.string.KEY_VARIABLE_PUSH_SMALL_NOTIFICATION_ICON), null);
        // getIdentifier returns 0 when no drawable has that name, so a set but unknown name also
        // yields 0.
        return name == null ? 0 : appContext.getResources().getIdentifier(name, "drawable", appContext.getPackageName());
    }

    private Object read(String key, String resourceType) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        // getAll returns the stored value whatever its type. A key stored as a Boolean is cached
        // as is, and getString and getInt then return their defaults for it.
        Object value = runtimeConfig.preferences.getAll().get(key);
        if (value != null) {
            LoggerUtils.debug(PreferenceStore.TAG, appContext.getString(R.string.RUNTIME_CONFIG_PROVIDER_FROM_PREFERENCES, key, String.valueOf(value)));
        } else {
            try {
                int identifier = appContext.getResources().getIdentifier(key, resourceType, appContext.getPackageName());
                if (identifier == 0) {
                    LoggerUtils.debug(PreferenceStore.TAG, appContext.getString(R.string.RUNTIME_CONFIG_PROVIDER_RESOURCE_NOT_FOUND, key));
                    return null;
                }
                // Any type other than "string" is read as an integer resource.
                value = "string".equals(resourceType) ? appContext.getString(identifier) : appContext.getResources().getInteger(identifier);
                LoggerUtils.debug(PreferenceStore.TAG, appContext.getString(R.string.RUNTIME_CONFIG_PROVIDER_FROM_RESOURCES, key, String.valueOf(value)));
            } catch (Exception e) {
                LoggerUtils.warn(PreferenceStore.TAG, appContext.getString(R.string.RUNTIME_CONFIG_PROVIDER_RESOURCE_FAILED, key, e.toString()));
                return null;
            }
        }
        cache.put(key, value);
        return value;
    }
}
