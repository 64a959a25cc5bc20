/*
 * Routes calls arriving as JSON, either from a WebView through the JavaScript-exposed
 * invoke(String) or from invoke(JSONObject), to Adbrix methods chosen by the className and
 * methodName fields. It also decides what happens to a deferred deep link: either it goes to a
 * callback the host supplied, or the matching activity in the app's own package is launched.
 * registerAdbrixDeferredDeepLinkListener installs a listener that, on delivery, schedules a
 * delayed task. That task reads blockDeferredDeepLinkLaunchInvoked and deferredDeepLinkCallback
 * only when it runs, so a blockDeferredDeepLinkLaunch call made before the delay ends still
 * redirects the link to the callback. Most entry points read state through Adbrix.getInstance()
 * and return early with a log line when the preference store, executor or context is null.
 */
package com.igaworks.adbrix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.igaworks.adbrix.constants.ABDeepLinkResult;
import com.igaworks.adbrix.internal.compat.QueryFlags;
import com.igaworks.adbrix.internal.executor.ExecutorTask;
import com.igaworks.adbrix.internal.executor.TaskExecutor;
import com.igaworks.adbrix.internal.json.JsonUtils;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.preference.ConfigKey;
import com.igaworks.adbrix.internal.utils.DateUtils;
import com.igaworks.adbrix.internal.utils.LogFormatter;
import com.igaworks.adbrix.internal.utils.ObjectChecker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * It is responsible for bridge communication for adbrix.
 * </p>
 *
 */
public class AdbrixBridge {
    /**
     * Top-level keys of a bridge message: the target class, the method, and an optional object of
     * arguments.
     */
    public static final String KEY_STRING_CLASS_NAME = "className";
    public static final String KEY_STRING_METHOD_NAME = "methodName";
    public static final String KEY_OBJECT_METHOD_PARAM = "methodParam";

    /**
     * Argument keys inside methodParam; logEvent reads args1 and args2.
     */
    public static final String KEY_ANY_METHOD_ARGS_1 = "args1";
    public static final String KEY_ANY_METHOD_ARGS_2 = "args2";
    public static final String KEY_ANY_METHOD_ARGS_3 = "args3";
    public static final String KEY_ANY_METHOD_ARGS_4 = "args4";
    public static final String KEY_ANY_METHOD_ARGS_5 = "args5";


    /**
     * Holder idiom: the JVM creates the single AdbrixBridge when this nested class is first
     * initialized, which happens on the first getBridge call, and does so safely across threads.
     */
    public static class Singleton {
        private static final AdbrixBridge instance = new AdbrixBridge();

        public static AdbrixBridge getBridge() {
            return instance;
        }
    }

    public interface AdbrixBridgeCallback {
        void onCallback(String data);
    }

    /**
     * result receives the int value of an ABDeepLinkResult; deepLink may be null when nothing was
     * saved.
     */
    public interface AdbrixDeferredDeepLinkCallback {
        void onCallback(int result, String deepLink);
    }

    /**
     * Volatile because it is set on the caller's thread and read inside the executor task
     * scheduled by the listener.
     */
    private volatile boolean blockDeferredDeepLinkLaunchInvoked;
    /**
     * Set only by blockDeferredDeepLinkLaunch when no link was saved today; the listener's delayed
     * task reads it.
     */
    private volatile AdbrixDeferredDeepLinkCallback deferredDeepLinkCallback;

    private AdbrixBridge() {
    }

    /**
     * <p>
     * Get instance
     * <p>
     *
     * @return a default instance of AdbrixBridge
     */
    public static AdbrixBridge getInstance() {
        return Singleton.getBridge();
    }

    /**
     * <p>
     * Block deferred deep link launching
     * </p>
     */
    public void blockDeferredDeepLinkLaunch(AdbrixDeferredDeepLinkCallback callback) {
        Config preference = Adbrix.getInstance().getPreference();

        if (ObjectChecker.isNull(preference)) {
            Adbrix.getInstance().getLogger().e("AdbrixBridge", "Preference is null. Adbrix is not initialized.");
            return;
        }

        // Set before the date check, so a link delivered later goes to the callback instead of
        // being launched, even when this call returns early below.
        blockDeferredDeepLinkLaunchInvoked = true;

        long lastSavedDeferredDeepLinkTimestamp = preference.getLong(ConfigKey.LONG_LAST_DEFERRED_DEEP_LINK_REGISTERED_TIMESTAMP.getKey(), 0L);

        // A missing timestamp reads as 0L, which is not today, so a fresh install takes this
        // branch and keeps the callback for a later delivery.
        if (!DateUtils.isToday(lastSavedDeferredDeepLinkTimestamp)) {
            Adbrix.getInstance().getLogger().d("AdbrixBridge", "There are no deferred deep link delivered today.");
            deferredDeepLinkCallback = callback;
            return;
        }

        String deepLink = preference.getString(ConfigKey.STRING_LAST_DEFERRED_DEEP_LINK.getKey(), (String) null);
        // If no result was stored, NO_CONVERSION is reported.
        int result = preference.getInt(ConfigKey.INT_LAST_DEFERRED_DEEP_LINK_RESULT.getKey(), ABDeepLinkResult.NO_CONVERSION.getValue());

        // On this path the callback is invoked at once and is not stored in
        // deferredDeepLinkCallback.
        if (callback == null) {
            Adbrix.getInstance().getLogger().w("AdbrixBridge", "callback is null");
            return;
        }

        callback.onCallback(result, deepLink);
    }

    public void endSession(Activity activity) {
        Adbrix.getInstance().endSession(activity);
    }

    /**
     * <p>
     * Initialize Adbrix Java SDK.
     * </p>
     *
     * @param applicationContext application context
     * @param appKey             application key
     * @param secretKey          secret key
     */
    public void init(Context applicationContext, String appKey, String secretKey) {
        if (ObjectChecker.isNull(applicationContext)) {
            Adbrix.getInstance().getLogger().w("AdbrixBridge", "context is null");
            return;
        }

        // Same as the four-argument init with no config JSON: a null config is passed on.
        Adbrix.getInstance().init(applicationContext, appKey, secretKey, null);
    }

    /**
     * <p>
     * It is responsible for bridge communication for adbrix.
     * </p>
     *
     * @param jsonObject data
     * @return result data
     */
    public String invoke(JSONObject jsonObject) {
        if (ObjectChecker.isNullOrEmpty(jsonObject)) {
            Adbrix.getInstance()
                    .getLogger()
                    .i("AdbrixBridge", "An event has arrived at the bridge but message is empty");
            return null;
        }

        // Rebuilds the object as a SafeJSONObject string and reuses the string path, so parsing
        // and dispatch happen in a single place.
        return invoke(JsonUtils.toSafeJSONObject(jsonObject).toString());
    }

    /**
     * <p>
     * launch activity with deep link.
     * </p>
     *
     * @param context  context
     * @param deepLink deepLink string
     */
    public void launchActivityByDeepLink(Context context, String deepLink) {
        // Checks run in order (link, preference, context); the first one that fails stops the
        // launch with a log line.
        if (ObjectChecker.isNullOrEmpty(deepLink)) {
            Adbrix.getInstance().getLogger().d("AdbrixBridge", "saved last deferred deep link is null or empty.");
            return;
        }

        Config preference = Adbrix.getInstance().getPreference();

        if (ObjectChecker.isNull(preference)) {
            Adbrix.getInstance().getLogger().e("AdbrixBridge", "Preference is null. Adbrix is not initialized.");
            return;
        }

        if (ObjectChecker.isNull(context)) {
            Adbrix.getInstance().getLogger().e("AdbrixBridge", "context is null.");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because context may not be an Activity, and starting an activity from
        // another kind of context requires it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(deepLink));

        List<ResolveInfo> resolveInfos;

        // From API 33 (TIRAMISU) the overload that takes a flags object is used; older versions
        // use the int overload with no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resolveInfos = context.getPackageManager().queryIntentActivities(intent, QueryFlags.resolveInfoFlags());
        } else {
            resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        }

        if (resolveInfos.isEmpty()) {
            Adbrix.getInstance().getLogger().d("AdbrixBridge", "There is no resolve info matching this deep link.");
            return;
        }

        // Only a handler in the app's own package, as stored in preference, is launched; the first
        // match wins. If every handler belongs to another app, nothing is started.
        for (ResolveInfo resolveInfo : resolveInfos) {
            String packageName = preference.getString(ConfigKey.STRING_PACKAGE_NAME.getKey(), (String) null);

            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                Adbrix.getInstance()
                        .getLogger()
                        .d("AdbrixBridge", "Setting deep link intent package to " + resolveInfo.activityInfo.packageName);

                intent.setPackage(resolveInfo.activityInfo.packageName);
                // The explicit package and component send the intent straight to the matched
                // activity rather than to any other handler.
                intent.setComponent(
                        new ComponentName(
                                resolveInfo.activityInfo.applicationInfo.packageName,
                                resolveInfo.activityInfo.name));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                return;
            }
        }
    }

    /**
     * <p>
     * Launch activity with the deferred deep link saved today, if there is one.
     * </p>
     *
     * @param context context
     */
    public void launchActivityBySavedDeferredDeepLink(Context context) {
        Config preference = Adbrix.getInstance().getPreference();

        if (ObjectChecker.isNull(preference)) {
            Adbrix.getInstance().getLogger().e("AdbrixBridge", "Preference is null. Adbrix is not initialized.");
            return;
        }

        // Same today-only rule as blockDeferredDeepLinkLaunch: a link saved on an earlier day is
        // never launched.
        long lastSavedDeferredDeepLinkTimestamp = preference.getLong(ConfigKey.LONG_LAST_DEFERRED_DEEP_LINK_REGISTERED_TIMESTAMP.getKey(), 0L);

        if (!DateUtils.isToday(lastSavedDeferredDeepLinkTimestamp)) {
            Adbrix.getInstance().getLogger().d("AdbrixBridge", "There are no deferred deep link delivered today.");
            return;
        }

        // The link is read back from preference, not taken from the delivered AdbrixDeepLink.
        launchActivityByDeepLink(context, preference.getString(ConfigKey.STRING_LAST_DEFERRED_DEEP_LINK.getKey(), (String) null));
    }

    /**
     * Non-null once registration has succeeded; it serves as the guard against registering twice.
     */
    private AdbrixDeferredDeepLinkListener deferredDeepLinkListener;

    /**
     * <p>
     * Register event for receiving deferred deep link.
     * </p>
     *
     * @param timeoutMillSec timeout
     */
    public void registerAdbrixDeferredDeepLinkListener(long timeoutMillSec) {
        // Later calls do nothing, even with a different timeout; the first timeout stays in
        // effect.
        if (deferredDeepLinkListener != null) {
            return;
        }

        TaskExecutor executor = Adbrix.getInstance().getExecutor();

        if (ObjectChecker.isNull(executor)) {
            Adbrix.getInstance().getLogger().e("AdbrixBridge", "Adbrix Executor is null. Adbrix is not initialized.");
            return;
        }

        // The task is delayed by timeoutMillSec, and the flag is read when it runs. Example: with
        // 3000 ms, a blockDeferredDeepLinkLaunch call 1000 ms after delivery sends the link to the
        // callback and not to an activity launch.
        deferredDeepLinkListener = new AdbrixDeferredDeepLinkListener() {
            @Override
            public void onDeferredDeepLinkReceived(final Context context, final AdbrixDeepLink result) {
                Adbrix.getInstance().getLogger().d("AdbrixBridge", "Deferred deep link is delivered.");

                executor.schedule(new ExecutorTask(new Runnable() {
                    @Override
                    public void run() {
                        // If the flag is set but no callback was stored, for example because
                        // blockDeferredDeepLinkLaunch already fired it for today's link, the
                        // delivery is only logged.
                        if (blockDeferredDeepLinkLaunchInvoked) {
                            if (deferredDeepLinkCallback != null) {
                                deferredDeepLinkCallback.onCallback(result.getResult().getValue(), result.getDeepLink());
                            } else {
                                Adbrix.getInstance()
                                        .getLogger()
                                        .d("AdbrixBridge", "callback is null.");
                            }
                        } else {
                            Adbrix.getInstance()
                                    .getLogger()
                                    .d("AdbrixBridge", "launching deferred deep link...");
                            launchActivityBySavedDeferredDeepLink(context);
                        }
                    }
                }), timeoutMillSec);
            }
        };

        // Hands the listener to Adbrix. The field stays set even if that registration has no
        // effect.
        Adbrix.getInstance().blockDeferredDeepLinkLaunch(deferredDeepLinkListener);
    }

    /**
     * Clearing the flag lets later deliveries launch the link again instead of calling back.
     */
    public void setBlockDeferredDeepLinkLaunchInvoked(boolean blockDeferredDeepLinkLaunchInvoked) {
        this.blockDeferredDeepLinkLaunchInvoked = blockDeferredDeepLinkLaunchInvoked;
    }

    /**
     * <p>
     * Start session.
     * </p>
     *
     * @param activity activity
     */
    public void startSession(Activity activity) {
        // Debug mode is activated first, on every call, before the session starts.
        Adbrix.getInstance().activateDebugMode(activity);
        Adbrix.getInstance().startSession(activity);
    }

    private String invokeAdbrixProperties(String methodName, JSONObject methodParamObject) {
        switch (methodName) {
            default:
                break;
        }

        return null;
    }

    /**
     * Unknown method names fall to the default case and are ignored. This helper and
     * invokeAdbrixProperties both return null for every method name, so invoke always answers
     * null.
     */
    private String invokeAdbrix(String methodName, JSONObject methodParamObject) {
        switch (methodName) {
            case "logEvent":
                /* E.g.
                 {
                   "className": "Adbrix",
                   "methodName": "logEvent",
                   "methodParam": {
                       "args1": eventName //required
                       "args2": {object params} //optional
                   }
                 }
                 */

                if (ObjectChecker.isNullOrEmpty(methodParamObject)) {
                    Adbrix.getInstance().getLogger().w("AdbrixBridge", "methodParam is null or empty");
                    break;
                }

                // optString gives an empty string when args1 is absent; optJSONObject gives null
                // when args2 is absent or not an object, so logEvent may receive null params.
                String eventName = methodParamObject.optString(KEY_ANY_METHOD_ARGS_1);

                JSONObject eventParams = methodParamObject.optJSONObject(KEY_ANY_METHOD_ARGS_2);

                Adbrix.getInstance().logEvent(eventName, eventParams);
                break;

            case "enableSDK":
                Adbrix.getInstance().enableSDK();
                break;

            case "disableSDK":
                Adbrix.getInstance().disableSDK();
                break;

            default:
                break;
        }

        return null;
    }

    /**
     * Config keys read by the four-argument init; AdbrixConfig.toString writes them back out under
     * the same names.
     */
    public static final String KEY_INIT_CONFIG_LOG_ENABLE = "android_log_enable";
    public static final String KEY_INIT_CONFIG_LOG_LEVEL = "android_log_level";
    public static final String KEY_INIT_CONFIG_COLLECT_GOOGLE_ADVERTISING_ID = "android_collect_google_advertising_id";


    /**
     * If you want to enable above features, you can use following keys. <br/><br/>
     *
     * <p> Example </p>
     * <blockquote>
     * <pre>
     * {
     *   android_log_enable: false,
     *   android_log_level: 7,
     *   android_collect_google_advertising_id: true
     * }
     * </pre>
     * </blockquote>
     *
     * @param applicationContext application context
     * @param appKey             application key
     * @param secretKey          secret key
     * @param jsonObjectString   configuration as a JSON string
     */
    public void init(Context applicationContext, String appKey, String secretKey, String jsonObjectString) {
        if (ObjectChecker.isNull(applicationContext)) {
            Adbrix.getInstance().getLogger().w("AdbrixBridge", "context is null");
            return;
        }

        // A null or empty string, or text that fails to parse below, falls back to init with a
        // null config, exactly like the three-argument init.
        if (ObjectChecker.isNullOrEmpty(jsonObjectString)) {
            Adbrix.getInstance().init(applicationContext, appKey, secretKey, null);
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(jsonObjectString);
        } catch (JSONException e) {
            Adbrix.getInstance().getLogger().w("AdbrixBridge", e);
        }

        if (json == null) {
            Adbrix.getInstance().init(applicationContext, appKey, secretKey, null);
            return;
        }

        Adbrix.getInstance().getLogger().d("AdbrixBridge", "initWithConfig. " + json);

        // Only keys present in the JSON are set; absent ones keep the builder's default values.
        AdbrixConfig.Builder builder = new AdbrixConfig.Builder();

        if (json.has(KEY_INIT_CONFIG_LOG_ENABLE)) {
            // A value that is not a boolean or a string like "true" or "false" reads as false.
            builder.setLogEnable(json.optBoolean(KEY_INIT_CONFIG_LOG_ENABLE));
        }

        if (json.has(KEY_INIT_CONFIG_LOG_LEVEL)) {
            // The Log.ERROR fallback (6) applies only when the key exists but its value is not a
            // number; for example, "android_log_level":"high" gives 6, while "7" is coerced to 7.
            builder.setLogLevel(json.optInt(KEY_INIT_CONFIG_LOG_LEVEL, Log.ERROR));
        }

        if (json.has(KEY_INIT_CONFIG_COLLECT_GOOGLE_ADVERTISING_ID)) {
            builder.setCollectGoogleAdvertisingId(json.optBoolean(KEY_INIT_CONFIG_COLLECT_GOOGLE_ADVERTISING_ID));
        }

        Adbrix.getInstance().init(applicationContext, appKey, secretKey, builder.build());
    }

    /**
     * <p>
     * It is responsible for bridge communication for adbrix.
     * </p>
     *
     * @param message data
     * @return result data
     */
    @JavascriptInterface
    public String invoke(String message) {
        // An empty message, unparsable JSON, or a missing className or methodName each end with
        // null. Example:
        // {"className":"Adbrix","methodName":"logEvent","methodParam":{"args1":"purchase"}} calls
        // logEvent("purchase", null).
        if (ObjectChecker.isNullOrEmpty(message)) {
            Adbrix.getInstance().getLogger().i("AdbrixBridge", "An event has arrived at the bridge but message is empty");
            return null;
        }

        Adbrix.getInstance().getLogger().i("AdbrixBridge", LogFormatter.concat("An event has arrived at the bridge. ", message));

        SafeJSONObject jsonObject;

        try {
            jsonObject = new SafeJSONObject(message);
        } catch (JSONException e) {
            Adbrix.getInstance().getLogger().w("AdbrixBridge", e);
            return null;
        }

        String className = jsonObject.optString(KEY_STRING_CLASS_NAME);

        if (ObjectChecker.isNullOrEmpty(className)) {
            Adbrix.getInstance().getLogger().w("AdbrixBridge", "className is null or empty");
            return null;
        }

        String methodName = jsonObject.optString(KEY_STRING_METHOD_NAME);

        if (ObjectChecker.isNullOrEmpty(methodName)) {
            Adbrix.getInstance().getLogger().w("AdbrixBridge", "methodName is null or empty");
            return null;
        }

        // methodParam is optional and may be null; each method decides whether it needs it.
        JSONObject methodParamObject = jsonObject.optJSONObject(KEY_OBJECT_METHOD_PARAM);

        switch (className) {
            case "Adbrix":
                return invokeAdbrix(methodName, methodParamObject);

            case "AdbrixProperties":
                return invokeAdbrixProperties(methodName, methodParamObject);

            // An unrecognized className is dropped without a log line.
            default:
                return null;
        }
    }
}
