/*
 * Collects app and user activity (screens, searches, goods, cart and orders, member data, push
 * delivery and opens, touches, location, device details) and posts each as a JSON ServiceRequest
 * through NetworkClient. configure must run first: it creates the preference store, key provider,
 * image loader and network client, resolves the API key, and queues a blocking authentication
 * whose result goes into the static authenticated flag. Most public setters only queue a task on
 * one SerialExecutor. Each task reads the stored uuid, member id and install id from
 * PreferenceStore, checks authenticated, validates its arguments, builds a request and sends it.
 * Push campaigns are tracked in a JSON list under KEY_PUSH_CAMPAIGN_LIST, and recommendation
 * campaign keys under KEY_RECOMMEND_INFO, so later calls depend on what earlier ones stored.
 */
package io.zalvitra.message.csap;

import static sdk.message.core.internal.storage.PreferenceStore.KEY_COOKIE_SYNC_PENDING;
import static sdk.message.core.internal.storage.PreferenceStore.KEY_COOKIE_SYNC_TIME;
import static sdk.message.core.internal.storage.PreferenceStore.KEY_INSTALL_ID;
import static sdk.message.core.internal.storage.PreferenceStore.KEY_MEMBER_ID;
import static sdk.message.core.internal.storage.PreferenceStore.KEY_MEMBER_INFO;
import static sdk.message.core.internal.storage.PreferenceStore.KEY_PENDING_LOG_LIST;
import static sdk.message.core.internal.storage.PreferenceStore.KEY_PUSH_CAMPAIGN_LIST;
import static sdk.message.core.internal.storage.PreferenceStore.KEY_RECENT_GOODS;
import static sdk.message.core.internal.storage.PreferenceStore.KEY_RECOMMEND_INFO;
import static sdk.message.core.internal.storage.PreferenceStore.KEY_UUID;

import sdk.message.core.internal.common.AgreedsThread;
import sdk.message.core.internal.common.ApiPaths;
import sdk.message.core.internal.common.AuthThread;
import sdk.message.core.internal.common.CommonUtils;
import sdk.message.core.internal.common.ImageLoader;
import sdk.message.core.internal.common.NetworkClient;
import sdk.message.core.internal.common.RecommendThread;
import sdk.message.core.internal.common.executor.LargeThreadPool;
import sdk.message.core.internal.common.executor.SerialExecutor;
import sdk.message.core.internal.common.executor.WorkerThreadFactory;
import sdk.message.core.internal.common.executor.WorkingThreadPool;
import sdk.message.core.internal.device.AdvertisingUtils;
import sdk.message.core.internal.device.LocationFinder;
import sdk.message.core.internal.inapp.InAppMessageState;
import sdk.message.core.internal.inapp.lifecycle.InAppLifecycleCallbacks;
import sdk.message.core.internal.model.CategoryInfo;
import sdk.message.core.internal.model.CustomEventInfo;
import sdk.message.core.internal.model.DeviceInfo;
import sdk.message.core.internal.model.MemberInfo;
import sdk.message.core.internal.model.PushCampaign;
import sdk.message.core.internal.model.ServiceRequest;
import sdk.message.core.internal.model.TouchEventInfo;
import sdk.message.core.internal.recommend.data.RecommendCampaign;
import sdk.message.core.internal.storage.PreferenceStore;
import sdk.message.core.internal.storage.ServiceKeyProvider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.zalvitra.message.csap.common.interfaces.ResultAgreeds;
import io.zalvitra.message.csap.common.interfaces.ResultGoods;
import io.zalvitra.message.csap.inappmessage.model.InAppMessage;
import io.zalvitra.message.csap.models.Agreeds;
import io.zalvitra.message.csap.models.Goods;
import io.zalvitra.message.csap.utils.LoggerUtils;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is shared through getInstance. Its instance fields stay null until configure
 * assigns them, so any method that touches preferenceStore, preferences, serviceKeyProvider or
 * networkClient needs configure to have run first. The static fields hold what the static
 * authenticateServiceKey and the rest of the SDK read without an instance.
 */
@Singleton
public class Zalvitra {

    public static final String TAG = LoggerUtils.tagFor(Zalvitra.class);

    /**
     * Gate for every logging task. It starts false and authenticateServiceKey overwrites it with
     * the auth thread's result. While it is false, each task logs a warning and sends nothing; its
     * input is dropped, not retried.
     */
    public static boolean authenticated = false;

    /**
     * Holds the application context, not the Activity passed to configure, so the singleton does
     * not keep an Activity alive. It is null until configure runs, and the push, device-info,
     * web-view and location tasks read it.
     */
    public static Context appContext;
    public WorkerThreadFactory threadFactory = new WorkerThreadFactory();
    /**
     * Every queued task below goes through this executor. The same WorkerThreadFactory instance is
     * handed to its pool in the constructor.
     */
    public SerialExecutor executor;

    /**
     * Supplies the service key that each request carries, and the fallback key in configure when
     * the builder holds none.
     */
    public ServiceKeyProvider serviceKeyProvider;
    public NetworkClient networkClient;
    public PreferenceStore preferenceStore;
    /**
     * The SharedPreferences behind preferenceStore, copied in configure. All writes here go
     * through edit() and apply(), so they are asynchronous and their write errors are not
     * reported.
     */
    public SharedPreferences preferences;
    public ImageLoader imageLoader;

    /**
     * Endpoint roots, set from ApiPaths in the constructor. baseUrl takes auth, login, push-token,
     * agreement, device and web-view paths. eventUrl takes event logs and recommendation queries.
     * recommendUrl takes click, show and touch logs. They are static because
     * authenticateServiceKey is static.
     */
    public static String baseUrl;
    public static String eventUrl;
    public static String recommendUrl;

    /**
     * Holder-class idiom: the JVM builds instance when InstanceHolder is first initialized, on the
     * first getInstance call, and class initialization runs only once, so no explicit locking is
     * needed.
     */
    public static class InstanceHolder {
        public static final Zalvitra instance = new Zalvitra();
    }
    public static Zalvitra getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Builds the working pool with this object's thread factory and wraps it in the
     * SerialExecutor, then copies the three endpoint roots from ApiPaths. No preferences or
     * network objects exist yet; configure creates them.
     */
    public Zalvitra (){
        WorkingThreadPool workingPool = new WorkingThreadPool("Zalvitra-Working-Pool-Thread");
        workingPool.setThreadFactory(this.threadFactory);
        this.executor = new SerialExecutor("identifier", workingPool);

        new LargeThreadPool("identifier-large", workingPool);

        baseUrl = ApiPaths.BASE_URL;
        eventUrl = ApiPaths.EVENT_URL;
        recommendUrl = ApiPaths.RECOMMEND_URL;
    }

    /**
     * Steps run in a fixed order: create the stores and client, resolve the API key, then, only
     * when a key exists, reset identifiers, build the first request, queue auth, device info and
     * location, and clear the pending log list. Runtime settings are saved whether or not a key
     * was found. It returns true whenever it completes; the configuration argument is only written
     * into the log line.
     */
    public static boolean configure(Context context, ZalvitraConfig configuration) {
        LoggerUtils.debug(TAG, "configure() called");

        getInstance().preferenceStore = new PreferenceStore(context);
        appContext = context.getApplicationContext();
        getInstance().imageLoader = new ImageLoader();

        getInstance().serviceKeyProvider = new ServiceKeyProvider(context);
        getInstance().preferences = getInstance().preferenceStore.preferences;

        getInstance().networkClient = new NetworkClient(context);

        // The key set on ZalvitraConfig.Builder wins. When it is null or empty, the key from
        // ServiceKeyProvider is used, and when that is empty too, the identity and auth steps
        // below are skipped.
        String apiKey = ZalvitraConfig.Builder.apiKey;
        if(apiKey == null || apiKey.isEmpty()) {
            apiKey = getInstance().serviceKeyProvider.getServiceKey();
        }else {
            apiKey = ZalvitraConfig.Builder.apiKey;
        }
        if(apiKey == null || apiKey.isEmpty()) {
            LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
        }else {
            Zalvitra zalvitra = getInstance();

            // Both values are read before the reset block so they can be compared against fixed
            // encoded values. getMemberId may itself rewrite KEY_MEMBER_ID into its JSON form as a
            // side effect.
            String oldUUID = zalvitra.preferenceStore.getString(KEY_UUID, null);
            String oldMemberJson = zalvitra.getMemberId(zalvitra.preferenceStore.getString(KEY_MEMBER_ID, null));

            SharedPreferences.Editor editor = getInstance().preferences.edit();

            // Reset stored identifiers for this particular service key
            if(CommonUtils.decodeBase64("NDQ2YjNkNDhiMDdlNDFmNjg2MjRiZjdmMzQ1N2YzM2Q=").equals(zalvitra.serviceKeyProvider.getServiceKey())) {
                // Runs only when the stored service key equals the fixed encoded value above. A
                // member id that resolves to a second fixed value clears both the member id and
                // the uuid, so the request below falls back to the install id.
                if(oldMemberJson != null && oldMemberJson.equals(CommonUtils.decodeBase64("YW5vbnltb3Vz"))) {
                    PreferenceStore.putString(editor, KEY_MEMBER_ID, "");
                    PreferenceStore.putString(editor, KEY_UUID, "");
                    editor.apply();
                }
                // A stored uuid equal to a third fixed encoded value is cleared on its own. The
                // member id is left as is.
                if(oldUUID != null && oldUUID.equals(CommonUtils.decodeBase64("NDc5MjI3ZDItMzdjMC1lZmZmLWE0YmQtNGI4YjllYzFkMDE4"))) {
                    PreferenceStore.putString(editor, KEY_UUID, "");
                    editor.apply();
                }
            }
            // Re-read after the possible reset. SharedPreferences apply() updates the in-memory
            // values at once, so the reads see the cleared strings.
            String uuid = zalvitra.preferenceStore.getString(KEY_UUID, null);
            String memberJson = zalvitra.getMemberId(zalvitra.preferenceStore.getString(KEY_MEMBER_ID, null));
            String syncDate = zalvitra.preferenceStore.getString(KEY_COOKIE_SYNC_TIME, null);

            String adid = AdvertisingUtils.getAdvertisingId(context);

            String memberId = null;

            String installId = zalvitra.getOrCreateInstallId();

            // The stored uuid, when non-empty, replaces the install id in the sixth request
            // argument. For example, uuid "" and install id "i-1" sends "i-1", while uuid "u-9"
            // sends "u-9".
            String bbCode = installId;
            if(uuid !=null && !uuid.isEmpty()) {
                bbCode = uuid;
            }

            // Only the advertising id is filled in. Every other DeviceInfo argument is null.
            DeviceInfo deviceInfo = new DeviceInfo(adid, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null);

            if(memberJson != null && !memberJson.isEmpty()) {
                memberId = memberJson;
            }
            // The member id stays null unless getMemberId returned a non-empty value. The literal
            // codes "MA" and "AS" are passed exactly as the other identity requests pass them.
            ServiceRequest serviceRequest = new ServiceRequest(apiKey, "MA", null, "AS", installId, bbCode, null, null, null, memberId,
                    null, null, null, deviceInfo, null, null, null, null, null, null,
                    null, null, null, null, null, null);

            // Clears the cookie-sync pending flag when no sync time is stored or the stored one is
            // at least an hour old.
            zalvitra.allowSyncWebCookies(syncDate);
            // Auth is queued before the device-info and location tasks, and each of those reads
            // authenticated only when it runs.
            zalvitra.requestAuthServiceKey(serviceRequest);

            zalvitra.logEtcAsync();
            zalvitra.logCustomerLocationAsync();

            // The pending log list restarts as an empty JSON array on every configure that finds a
            // key.
            SharedPreferences.Editor editor1 = getInstance().preferences.edit();
            PreferenceStore.putString(editor1, KEY_PENDING_LOG_LIST, "[]");
            editor1.apply();
        }

        // Settings are stored under keys taken from string resources, so other components read
        // them back by the same resource names. The API key stored is the builder's, not the
        // fallback resolved above.
        PreferenceStore preferenceStore = getInstance().preferenceStore;
        LoggerUtils.info(PreferenceStore.TAG,
                preferenceStore.context.getString(R.string.RUNTIME_CONFIG_PROVIDER_SET_RUNTIME_CONFIG, String.valueOf(configuration)));
        SharedPreferences.Editor editor = preferenceStore.preferences.edit();
        PreferenceStore.putString(editor, preferenceStore.context.getString(R.string.KEY_VARIABLE_ZALVITRA_API_KEY), ZalvitraConfig.Builder.apiKey);
        PreferenceStore.putBoolean(editor, preferenceStore.context.getString(R.string.KEY_VARIABLE_HANDLE_PUSH_DEEP_LINKS),
                Boolean.valueOf(ZalvitraConfig.settings.handlePushDeepLinks));
        PreferenceStore.putBoolean(editor, preferenceStore.context.getString(R.string.KEY_VARIABLE_PUSH_MOVE_ACTIVITY_ENABLED),
                Boolean.valueOf(ZalvitraConfig.settings.pushMoveActivityEnabled));
        PreferenceStore.putString(editor, preferenceStore.context.getString(R.string.KEY_VARIABLE_PUSH_MOVE_ACTIVITY_CLASS_NAME),
                ZalvitraConfig.settings.pushMoveActivityClassName);
        PreferenceStore.putString(editor, preferenceStore.context.getString(R.string.KEY_VARIABLE_PUSH_SMALL_NOTIFICATION_ICON),
                ZalvitraConfig.settings.smallNotificationIcon);
        // The large notification icon is always stored as null, whatever the settings hold.
        PreferenceStore.putString(editor, preferenceStore.context.getString(R.string.KEY_VARIABLE_PUSH_LARGE_NOTIFICATION_ICON), (String) null);
        PreferenceStore.putInteger(editor, preferenceStore.context.getString(R.string.KEY_VARIABLE_IN_APP_MESSAGE_MARGIN_TOP),
                Integer.valueOf(ZalvitraConfig.settings.inAppMessageMarginTop));
        PreferenceStore.putInteger(editor, preferenceStore.context.getString(R.string.KEY_VARIABLE_IN_APP_MESSAGE_MARGIN_BOTTOM),
                Integer.valueOf(ZalvitraConfig.settings.inAppMessageMarginBottom));
        PreferenceStore.putInteger(editor, preferenceStore.context.getString(R.string.KEY_VARIABLE_PUSH_IMPORTANCE),
                Integer.valueOf(ZalvitraConfig.settings.pushImportance));
        editor.apply();

        return true;
    }

    /**
     * Null and empty both count as missing. The first call generates a random UUID, stores it and
     * returns it, and later calls return the stored value, so the id lasts until app data is
     * cleared.
     */
    public final String getOrCreateInstallId() {
        String storedId = preferenceStore.getString(KEY_INSTALL_ID, null);
        if(storedId == null || storedId.isEmpty()) {
            String installId = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = preferences.edit();
            PreferenceStore.putString(editor, KEY_INSTALL_ID, installId);
            editor.apply();

            return installId;
        }

        return storedId;
    }

    /**
     * Lazy fallback for callers that reach this before configure has created the loader.
     */
    public ImageLoader getImageLoader() {
        if(this.imageLoader == null) {
            LoggerUtils.debug(TAG, "The Image Loader was null. Creating a new Image Loader and returning it.");
            this.imageLoader = new ImageLoader();
        }
        return this.imageLoader;
    }

    /**
     * Returns the shared InAppLifecycleCallbacks holder instance, which the in-app message methods
     * below use to dismiss and show messages.
     */
    public InAppLifecycleCallbacks getActivityLifecycleCallbacks() {
        return InAppLifecycleCallbacks.InstanceHolder.instance;
    }

    /**
     * Queues authentication on the executor so configure itself does not block on the network.
     */
    public final void requestAuthServiceKey(ServiceRequest reqData) {

        executor.execute(() -> authenticateServiceKey(reqData));
    }

    /**
     * Converts the request to JSON with Gson, then re-parses it into an org.json JSONObject for
     * AuthThread. It starts that thread and joins it, so the executor task waits for the whole
     * round trip. Any exception before the assignment leaves authenticated at its previous value.
     */
    public static void authenticateServiceKey(ServiceRequest reqData) {
        try {
            String json = new Gson().toJson(reqData);
            JSONObject object = new JSONObject(json);

            String url = baseUrl + ApiPaths.AUTH;

            // A one-element array serves as an out-parameter the thread can write. Thread.join
            // gives a happens-before edge, so the read after join sees the thread's write.
            final boolean [] authenticateResult = {false};

            Thread t = new AuthThread(url, object, authenticateResult);

            t.start();

            try {
                // If this wait is interrupted, the stack trace is printed and the array is read
                // anyway. It still holds false unless the thread already wrote true.
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Every run overwrites the flag, so a later failed authentication turns logging back
            // off.
            authenticated = authenticateResult[0];

        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error logging setAuthServiceKey", e);
        }
    }

    public void setCustomEvent(Activity activity, String eventName, String param){
        executor.execute(() -> logCustomEvent(eventName, param, activity));
    }

    /**
     * Same pattern as the other activity logs: read stored identifiers, fall back to the install
     * id, validate, drop member data for anonymous users, then send through sendActivityLog with
     * the Activity. The request carries "CE" in the ninth argument and the name and value pair as
     * CustomEventInfo.
     */
    private void logCustomEvent(String eventName, String param, Activity activity) {
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);

                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));

                String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                // Gson returns null for a null JSON string, so with no stored member info this
                // yields null rather than throwing.
                MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                // The request always carries an identifier: the stored uuid when present,
                // otherwise the install id.
                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                // Validation runs after the preference reads. An empty name or value logs a
                // warning and returns, and nothing is sent.
                if(CommonUtils.isEmpty(eventName)) {
                    LoggerUtils.warn(TAG, "The value of eventKey is empty.");
                    return ;
                }

                if(CommonUtils.isEmpty(param)) {
                    LoggerUtils.warn(TAG, "The value of eventValue is empty.");
                    return ;
                }

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                CustomEventInfo customEventInfo = new CustomEventInfo(eventName, param);

                // With no stored member id, member info is dropped as well, so an anonymous event
                // never carries a profile.
                if(memberId == null || memberId.isEmpty()) {
                    memberId = null;
                    memberInfo = null;
                }

                ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "CE", memberId,
                        null, null, null, null, memberInfo, null, null, null, null, null,
                        null, null, null, null, customEventInfo, null);

                String json = new Gson().toJson(reqData);
                JSONObject object = new JSONObject(json);

                networkClient.sendActivityLog(activity, eventUrl + ApiPaths.EVENT_LOG, object);

            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setCustomEvent() logging", e);
        }
    }

    public void setServiceLogin(String memberId){
        executor.execute(() -> logServiceLogin(memberId));
    }

    /**
     * Saves the member id and reports the login to SERVICE_LOGIN on baseUrl. Blank ids and one
     * fixed encoded value are refused with a warning. When a different member was stored before, a
     * fresh random uuid is used for this request only; KEY_UUID itself is not rewritten here.
     */
    private void logServiceLogin(String memberId) {
        try {
            if(authenticated) {
                if(!CommonUtils.isBlank(memberId) && !memberId.equals(CommonUtils.decodeBase64("YW5vbnltb3Vz"))) {
                    String syncMemberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                    String uuid = preferenceStore.getString(KEY_UUID, null);
                    if(CommonUtils.isEmpty(memberId)) {
                        LoggerUtils.warn(TAG, "The value of memberId is empty.");
                        return ;
                    }

                    // Example: stored member "m1", new login "m2", so a new uuid is generated. A
                    // login repeating "m1", or a first login with nothing stored, keeps the stored
                    // uuid.
                    if(syncMemberId != null && !syncMemberId.isEmpty() && !syncMemberId.equals(memberId)) {
                        uuid = UUID.randomUUID().toString();
                    }

                    // Stored as {"memberId": "..."}, the form getMemberId reads back. Later tasks
                    // then find this member id in KEY_MEMBER_ID.
                    JSONObject json = new JSONObject();
                    json.put("memberId", memberId);

                    SharedPreferences.Editor editor = preferences.edit();
                    PreferenceStore.putString(editor, KEY_MEMBER_ID, json.toString());
                    editor.apply();

                    String apiKey =  serviceKeyProvider.getServiceKey();

                    String installId = getOrCreateInstallId();

                    // An empty stored uuid becomes null, so the field is sent as null, not as an
                    // empty string.
                    if(uuid == null || uuid.isEmpty()) {
                        uuid = null;
                    }

                    ServiceRequest reqData = new ServiceRequest(apiKey, "MA", null, "AS", installId, uuid, null, null, null, memberId,
                            null, null, null, null, null, null, null, null, null, null,
                            null, null, null, null, null, null);

                    String resultJson = new Gson().toJson(reqData);
                    JSONObject object = new JSONObject(resultJson);

                    networkClient.sendLog(baseUrl + ApiPaths.SERVICE_LOGIN, object);
                }else {
                    LoggerUtils.warn(TAG, "MemberId variable is empty. You need to check the value.");
                }
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setServiceLogin() logging", e);
        }
    }

    public void setMemberJoin(Activity activity, String memberId, String screenId){
        executor.execute(() -> logMemberJoin(memberId, screenId, activity));
    }

    /**
     * Records a member join tagged "MJ" with the given id and screen. Unlike the anonymous-aware
     * logs, member info is never dropped here, because the member id comes from the argument and
     * must be non-empty.
     */
    private void logMemberJoin(String memberId, String screenId, Activity activity){
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                if(CommonUtils.isEmpty(memberId)) {
                    LoggerUtils.warn(TAG, "The value of memberId is empty.");
                    return ;
                }

                if(CommonUtils.isEmpty(screenId)) {
                    LoggerUtils.warn(TAG, "The value of screenId is empty.");
                    return ;
                }

                String apiKey =serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                if(memberInfo == null) {
                    memberInfo = null;
                }
                ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "MJ", memberId,
                        screenId, null, null, null, memberInfo, null, null, null, null, null,
                        null, null, null, null, null, null);

                String json = new Gson().toJson(reqData);
                JSONObject object = new JSONObject(json);

                networkClient.sendActivityLog(activity, eventUrl + ApiPaths.EVENT_LOG, object);
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setMemberJoin() logging", e);
        }
    }

    /**
     * All five fields are required. Sex is upper-cased and the optional email and address parts go
     * as null.
     */
    public void setMember(String memberId, String nm, String sex, String bd, String mp){
        if(CommonUtils.isEmpty(memberId) || CommonUtils.isEmpty(nm) || CommonUtils.isEmpty(sex) || CommonUtils.isEmpty(mp) || CommonUtils.isEmpty(bd)) {
            LoggerUtils.warn(TAG, "The value of setMember is empty.");
            return;
        }
        logMemberAsync(memberId, nm, sex.toUpperCase(), bd, mp, null, null);
    }

    /**
     * The seven-argument form requires the email and address fields as well. Any empty field logs
     * one warning and sends nothing.
     */
    public void setMember(String memberId, String nm, String sex, String bd, String mp, String em, String ad){
        if(CommonUtils.isEmpty(memberId) || CommonUtils.isEmpty(nm) || CommonUtils.isEmpty(sex) || CommonUtils.isEmpty(mp) || CommonUtils.isEmpty(bd) || CommonUtils.isEmpty(em) || CommonUtils.isEmpty(ad)) {
            LoggerUtils.warn(TAG, "The value of setMember is empty.");
            return;
        }
        logMemberAsync(memberId, nm, sex.toUpperCase(), bd, mp, em, ad);
    }

    /**
     * Does no validation itself. A null sex reaches logMember, where toUpperCase throws, and that
     * task's catch logs the error.
     */
    public final void logMemberAsync(final String memberId, final String nm, final String sex, final String bd, final String mp, final String em, final String ad) {
        executor.execute(() -> logMember(memberId, nm, sex, bd, mp, em, ad));
    }
    /**
     * Waits one second before reading KEY_MEMBER_ID, which lets a just-queued setServiceLogin
     * store the member first. With no stored member it warns and returns. The request is tagged
     * "MC" and carries the stored member id at top level and the argument id inside MemberInfo. It
     * goes through sendLog, not sendActivityLog.
     */
    private void logMember(String memberId, String nm, String sex, String bd, String mp, String em, String ad){
        try {
            if(authenticated) {
                Thread.sleep(1000);

                String storedMemberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                String storedUuid = preferenceStore.getString(KEY_UUID, null);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                if(CommonUtils.isEmpty(storedMemberId)) {
                    LoggerUtils.warn(TAG, "This function is available after calling setServiceLogin. Please use it after calling setServiceLogin.");
                    return ;
                }

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                String upperSex = sex.toUpperCase();

                // Empty optional fields become null, so both overloads send the same shape.
                if(em == null || em.isEmpty()) {
                    em = null;
                }

                if(ad == null || ad.isEmpty()) {
                    ad = null;
                }
                MemberInfo memberInfo = new MemberInfo(memberId, nm, upperSex, bd, mp, em, ad);
                ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "MC", storedMemberId,
                        null, null, null, null, memberInfo, null, null, null, null, null,
                        null, null, null, null, null, null);

                String json = new Gson().toJson(reqData);
                JSONObject object = new JSONObject(json);

                networkClient.sendLog(eventUrl + ApiPaths.EVENT_LOG, object);
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setMember() logging", e);
        }
    }

    public void setCustomerData(Map<String, Object> param){
        executor.execute(() -> logCustomData(param));
    }

    /**
     * Sends an arbitrary key/value map tagged "LO" in the eighteenth request argument. A null or
     * empty map warns and returns. The raw Map type is passed to Gson unchanged.
     */
    private void logCustomData(Map param) {
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                if(param == null || param.size() < 1) {
                    LoggerUtils.warn(TAG, "The value of customData is empty.");
                    return ;
                }

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                if(memberId ==null || memberId.isEmpty()) {
                    memberId = null;
                    memberInfo = null;
                }

                ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "LO", memberId,
                        null, null, null, null, memberInfo, null, null, param, null, null,
                        null, null, null, null, null, null);

                String json = new Gson().toJson(reqData);
                JSONObject object = new JSONObject(json);

                networkClient.sendLog( eventUrl + ApiPaths.EVENT_LOG, object);
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setCustomerData() logging", e);
        }
    }

    /**
     * Click tracking only works after getRecommendGoods has saved a campaign under
     * KEY_RECOMMEND_INFO. Missing, empty or "{}" info, or a saved campaign without both keys,
     * returns silently with no warning. A null item does log a warning.
     */
    public void setClickRecommendGoods(Goods item) {
        executor.execute(() -> {
            try {
                if(authenticated) {
                    String storedUuid = preferenceStore.getString(KEY_UUID, null);
                    String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                    String recommendInfoJson = preferenceStore.getString(KEY_RECOMMEND_INFO, null);

                    if(recommendInfoJson == null || recommendInfoJson.isEmpty() || recommendInfoJson.equals("{}")) {
                        return ;
                    }

                    if(item == null) {
                        LoggerUtils.warn(TAG, "The value of goods is empty.");
                        return ;
                    }

                    RecommendCampaign recommendCampaignData = new Gson().fromJson(recommendInfoJson, RecommendCampaign.class);

                    String recommendKey = recommendCampaignData.getRecommendKey();
                    String campaignKey = recommendCampaignData.getCampaignKey();
                    List<Goods> goodsList = new ArrayList<Goods>();
                    // The single clicked item is sent as a one-element list, the same list shape
                    // setShowRecommendGoods sends.
                    goodsList.add(item);

                    if(recommendKey == null || recommendKey.isEmpty() || campaignKey == null || campaignKey.isEmpty()) {
                        return ;
                    }

                    String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                    ServiceRequest reqData = CommonUtils.buildRecommendLogRequest(serviceKeyProvider.getServiceKey(), getOrCreateInstallId(), uuid, recommendKey, memberId, campaignKey, goodsList);

                    // Sent as a JSON string through sendJson to the recommendation host, not as a
                    // JSONObject.
                    networkClient.sendJson(recommendUrl + ApiPaths.RECOMMEND_CLICK, new Gson().toJson(reqData));
                }else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.errorWithThrowable(TAG, "Error method setClickRecommendGoods() logging", e);
            }
        });
    }

    /**
     * Same gating as click tracking, but for the whole displayed list. An empty list warns, while
     * missing campaign keys return silently.
     */
    public void setShowRecommendGoods(List<Goods> goods) {
        executor.execute(() -> {
            try {
                if(authenticated) {
                    String storedUuid = preferenceStore.getString(KEY_UUID, null);
                    String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                    String recommendInfoJson = preferenceStore.getString(KEY_RECOMMEND_INFO, null);

                    if(recommendInfoJson == null || recommendInfoJson.isEmpty() || recommendInfoJson.equals("{}")) {
                        return ;
                    }

                    if(goods == null || goods.size() < 1) {
                        LoggerUtils.warn(TAG, "The value of goods list is empty.");
                        return ;
                    }

                    RecommendCampaign recommendCampaignData = new Gson().fromJson(recommendInfoJson, RecommendCampaign.class);

                    String recommendKey = recommendCampaignData.getRecommendKey();
                    String campaignKey = recommendCampaignData.getCampaignKey();


                    if(recommendKey == null || recommendKey.isEmpty() || campaignKey == null || campaignKey.isEmpty()) {
                        return ;
                    }

                    String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                    ServiceRequest reqData = CommonUtils.buildRecommendLogRequest(serviceKeyProvider.getServiceKey(), getOrCreateInstallId(), uuid, recommendKey, memberId, campaignKey, goods);

                    networkClient.sendJson(recommendUrl + ApiPaths.RECOMMEND_SHOW, new Gson().toJson(reqData));
                }else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.errorWithThrowable(TAG, "Error method setShowRecommendGoods() logging", e);
            }
        });
    }

    public void setPushToken(String token){
        executor.execute(() -> logPushToken(token));

    }
    /**
     * Registers the push token as the third DeviceInfo argument at PUSH_TOKEN on baseUrl. No
     * member id or member info is sent with it.
     */
    private void logPushToken(String token){
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                if(CommonUtils.isEmpty(token)) {
                    LoggerUtils.warn(TAG, "The value of pushToken is empty.");
                    return ;
                }

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                DeviceInfo deviceInfo = new DeviceInfo(null, null, token, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null);

                ServiceRequest reqData = new ServiceRequest(apiKey, "MA", null, "AS", installId, uuid, null, null, null, null,
                        null, null, null, deviceInfo, null, null, null, null, null, null,
                        null, null, null, null, null, null);

                String json = new Gson().toJson(reqData);
                JSONObject object = new JSONObject(json);

                networkClient.sendLog(baseUrl + ApiPaths.PUSH_TOKEN, object);

            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setPushToken() logging", e);
        }
    }

    /**
     * Marketing consent flag with code "AP". The night and advertising variants below differ only
     * in the code ("AN", "AA") and all post to the same AGREED_PUSH endpoint.
     */
    public void setAgreedPush(boolean flag) {
        executor.execute(() -> {
            try {
                if(authenticated) {
                    String storedUuid = preferenceStore.getString(KEY_UUID, null);
                    String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));

                    String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                    ServiceRequest reqData = CommonUtils.buildAgreedPushRequest(serviceKeyProvider.getServiceKey(), getOrCreateInstallId(), uuid, memberId, "AP", flag);

                    JSONObject object = new JSONObject(new Gson().toJson(reqData));

                    networkClient.sendLog(baseUrl + ApiPaths.AGREED_PUSH, object);
                }else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.errorWithThrowable(TAG, "Error method setAgreedPush() logging", e);
            }
        });
    }

    public void setAgreedPushNight(boolean flag) {
        executor.execute(() -> {
            try {
                if(authenticated) {
                    String storedUuid = preferenceStore.getString(KEY_UUID, null);
                    String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));

                    String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                    ServiceRequest reqData = CommonUtils.buildAgreedPushRequest(serviceKeyProvider.getServiceKey(), getOrCreateInstallId(), uuid, memberId, "AN", flag);

                    JSONObject object = new JSONObject(new Gson().toJson(reqData));

                    networkClient.sendLog(baseUrl + ApiPaths.AGREED_PUSH, object);
                }else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.errorWithThrowable(TAG, "Error method setAgreedPushNight() logging", e);
            }
        });
    }

    public void setAgreedPushAdvertising(boolean flag) {
        executor.execute(() -> {
            try {
                if(authenticated) {
                    String storedUuid = preferenceStore.getString(KEY_UUID, null);
                    String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));

                    String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                    ServiceRequest reqData = CommonUtils.buildAgreedPushRequest(serviceKeyProvider.getServiceKey(), getOrCreateInstallId(), uuid, memberId, "AA", flag);

                    JSONObject object = new JSONObject(new Gson().toJson(reqData));

                    networkClient.sendLog(baseUrl + ApiPaths.AGREED_PUSH, object);
                }else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.errorWithThrowable(TAG, "Error method setAgreedPushAdvertising() logging", e);
            }
        });
    }

    /**
     * Waits one second before sending, like logMember. An empty member id warns and returns after
     * that wait.
     */
    public void syncMemberAgreed(String memberId) {
        executor.execute(() -> {
            try {
                if(authenticated) {
                    Thread.sleep(1000);

                    String storedUuid = preferenceStore.getString(KEY_UUID, null);

                    if(CommonUtils.isEmpty(memberId)) {
                        LoggerUtils.warn(TAG, "The value of memberId is empty.");
                        return ;
                    }

                    String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                    ServiceRequest reqData = CommonUtils.buildAgreedRequest(serviceKeyProvider.getServiceKey(), getOrCreateInstallId(), uuid, memberId);

                    JSONObject object = new JSONObject(new Gson().toJson(reqData));

                    networkClient.sendLog(baseUrl + ApiPaths.SYNC_MEMBER_AGREED, object);
                }else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.errorWithThrowable(TAG, "Error method syncMemberAgreed() logging", e);
            }
        });
    }

    /**
     * Blocking form: the calling thread waits for AgreedsThread to finish. It returns the parsed
     * "agreeds" object, or null when not authenticated, when the member id is empty, or on any
     * failure.
     */
    public Agreeds getPushAgreed(String memberId) {
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);

                if(CommonUtils.isEmpty(memberId)) {
                    LoggerUtils.warn(TAG, "The value of memberId is empty.");
                    return null;
                }

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                ServiceRequest reqData = CommonUtils.buildAgreedRequest(serviceKeyProvider.getServiceKey(), getOrCreateInstallId(), uuid, memberId);
                JSONObject json = new JSONObject(new Gson().toJson(reqData));

                String url = baseUrl + ApiPaths.PUSH_AGREED;

                final String[] results = {""};
                Thread agreedsThread = new AgreedsThread(url, json, results);

                agreedsThread.start();
                try {
                    agreedsThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String response = results[0];

                // If the thread leaves results[0] as "", parseString yields JsonNull and
                // getAsJsonObject throws. The catch below then returns null.
                return new Gson().fromJson(JsonParser.parseString(response).getAsJsonObject().get("agreeds"), Agreeds.class);


            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method getPushAgreed() logging", e);
        }
        return null;
    }

    /**
     * Callback form run on the executor. On an empty member id, missing authentication or an
     * exception, this method returns without calling the callback; only requestAgreeds can call
     * it.
     */
    public void getPushAgreed(String memberId, ResultAgreeds callback) {
        executor.execute(() -> {
            try {
                if(authenticated) {
                    String storedUuid = preferenceStore.getString(KEY_UUID, null);

                    if(CommonUtils.isEmpty(memberId)) {
                        LoggerUtils.warn(TAG, "The value of memberId is empty.");
                        return ;
                    }

                    String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                    ServiceRequest reqData = CommonUtils.buildAgreedRequest(serviceKeyProvider.getServiceKey(), getOrCreateInstallId(), uuid, memberId);
                    JSONObject json = new JSONObject(new Gson().toJson(reqData));

                    networkClient.requestAgreeds(baseUrl + ApiPaths.PUSH_AGREED, json, callback);
                }else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.errorWithThrowable(TAG, "Error method getPushAgreed() logging", e);
            }
        });
    }

    public void setSearchKeyword(Activity activity, String keyword, String screenId){
        executor.execute(() -> logSearchKeyword(keyword, screenId, activity));
    }

    /**
     * Logs a search tagged "SE", with the keyword in the twelfth request argument. Keyword and
     * screen id are both required.
     */
    private void logSearchKeyword(String keyword, String screenId, Activity activity){
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                if(CommonUtils.isEmpty(keyword)) {
                    LoggerUtils.warn(TAG, "The value of keyword is empty.");
                    return ;
                }

                if(CommonUtils.isEmpty(screenId)) {
                    LoggerUtils.warn(TAG, "The value of screenId is empty.");
                    return ;
                }

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                if(memberId == null || memberId.isEmpty()) {
                    memberId = null;
                    memberInfo = null;
                }

                ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "SE", memberId,
                        screenId, keyword, null, null, memberInfo, null, null, null, null, null,
                        null, null, null, null, null, null);

                String json = new Gson().toJson(reqData);
                JSONObject object = new JSONObject(json);

                networkClient.sendActivityLog(activity,  eventUrl + ApiPaths.EVENT_LOG, object);
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setSearchKeyword() logging", e);
        }
    }

    public void setCategory(Activity activity, String nm1, String nm2, String screenId){
        executor.execute(() -> logCategory(nm1, nm2, screenId, activity));
    }

    /**
     * Logs a category view tagged "CA", holding both category names in CategoryInfo. Both names
     * and the screen id must be non-empty.
     */
    private void logCategory(String nm1, String nm2, String screenId, Activity activity){
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                if(CommonUtils.isEmpty(nm1) || CommonUtils.isEmpty(nm2)) {
                    LoggerUtils.warn(TAG, "The value of setCategory is empty.");
                    return ;
                }

                if(CommonUtils.isEmpty(screenId)) {
                    LoggerUtils.warn(TAG, "The value of screenId is empty.");
                    return ;
                }

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                CategoryInfo categoryInfo = new CategoryInfo(nm1, nm2);

                if(memberId == null || memberId.isEmpty()) {
                    memberId = null;
                    memberInfo = null;
                }

                ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "CA", memberId,
                        screenId, null, null, null, memberInfo, null, categoryInfo, null, null, null,
                        null, null, null, null, null, null);

                String json = new Gson().toJson(reqData);
                JSONObject object = new JSONObject(json);

                networkClient.sendActivityLog(activity,  eventUrl + ApiPaths.EVENT_LOG, object);
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setCategory() logging", e);
        }
    }

    public void setViewGoods(Activity activity, Goods goods, String screenId){
        executor.execute(() -> logViewGoods(goods, screenId, activity));
    }

    /**
     * Logs a goods view tagged "VG" after checking the goods name, code and image. It first
     * appends the goods code to the recent-goods list, which getRecommendGoods sends later. The
     * list is saved before the request is built, so it changes even if sending fails.
     */
    private void logViewGoods(Goods goods, String screenId, Activity activity){
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                if(goods == null) {
                    LoggerUtils.warn(TAG, "The value of goods is null.");
                    return ;
                }

                if(CommonUtils.isEmpty(goods.getGoodsNm())) {
                    LoggerUtils.warn(TAG, "The value of goodsNm is empty.");
                    return ;
                }

                if(CommonUtils.isEmpty(goods.getGoodsCd())) {
                    LoggerUtils.warn(TAG, "The value of goodsCd is empty.");
                    return ;
                }

                if(CommonUtils.isEmpty(goods.getGoodsImg())) {
                    LoggerUtils.warn(TAG, "The value of goodsImg is empty.");
                    return ;
                }

                if(CommonUtils.isEmpty(screenId)) {
                    LoggerUtils.warn(TAG, "The value of screenId is empty.");
                    return ;
                }

                String json = preferenceStore.getString(KEY_RECENT_GOODS, "[]");
                List<String> recentGoods = new Gson().fromJson(JsonParser.parseString(json), new TypeToken<List<String>>(){}.getType());

                // Keeps a rolling window: ["a","b","c","d","e"] plus "f" becomes
                // ["b","c","d","e","f"]. Only one entry is dropped per call, so a longer list
                // stored by the web-view sync keeps its length, for example 7 entries stay 7.
                if(recentGoods.size() >= 5) {
                    recentGoods.remove(0);
                }

                recentGoods.add(goods.getGoodsCd());

                SharedPreferences.Editor editor = preferences.edit();
                PreferenceStore.putString(editor, KEY_RECENT_GOODS, new Gson().toJson(recentGoods));
                editor.apply();

                List<Goods> goodsList = new ArrayList<Goods>();
                goodsList.add(goods);

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                if(memberId == null || memberId.isEmpty()) {
                    memberId = null;
                    memberInfo = null;
                }

                ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "VG", memberId,
                        screenId, null, null, null, memberInfo, goodsList, null, null, null, null,
                        null, null, null, null, null, null);

                json = new Gson().toJson(reqData);
                JSONObject object = new JSONObject(json);

                networkClient.sendActivityLog(activity,  eventUrl + ApiPaths.EVENT_LOG, object);
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setViewGoods() logging", e);
        }
    }

    public void setShoppingCart(Activity activity, List<Goods> goods, String screenId){
        executor.execute(() -> logShoppingCart(goods, screenId, activity));
    }

    /**
     * Logs cart contents tagged "VC". The goods list must have at least one entry, and the list is
     * serialized as given with no per-item checks.
     */
    private void logShoppingCart(List goods, String screenId, Activity activity){
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                if(goods == null || goods.size() < 1) {
                    LoggerUtils.warn(TAG, "goodsList size is 0. Check the data of the goods.");
                    return ;
                }

                if(CommonUtils.isEmpty(screenId)) {
                    LoggerUtils.warn(TAG, "The value of screenId is empty.");
                    return ;
                }

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                if(memberId == null || memberId.isEmpty()) {
                    memberId = null;
                    memberInfo = null;
                }

                ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "VC", memberId,
                        screenId, null, null, null, memberInfo, goods, null, null, null, null,
                        null, null, null, null, null, null);

                String json = new Gson().toJson(reqData);
                JSONObject object = new JSONObject(json);

                networkClient.sendActivityLog(activity,  eventUrl + ApiPaths.EVENT_LOG, object);
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setShoppingCart() logging", e);
        }
    }

    public void setGoodsOrder(Activity activity, List<Goods> goods, String screenId){
        executor.execute(() -> logGoodsOrder(goods, screenId, activity));
    }

    /**
     * Logs an order step tagged "OR". The checks are the same as the cart log.
     */
    private void logGoodsOrder(List goods, String screenId, Activity activity){
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                if(goods == null || goods.size() < 1) {
                    LoggerUtils.warn(TAG, "goodsList size is 0. Check the data of the goods.");
                    return ;
                }

                if(CommonUtils.isEmpty(screenId)) {
                    LoggerUtils.warn(TAG, "The value of screenId is empty.");
                    return ;
                }

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                if(memberId == null || memberId.isEmpty()) {
                    memberId = null;
                    memberInfo = null;
                }

                ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "OR", memberId,
                        screenId, null, null, null, memberInfo, goods, null, null, null, null,
                        null, null, null, null, null, null);

                String json = new Gson().toJson(reqData);
                JSONObject object = new JSONObject(json);

                networkClient.sendActivityLog(activity,  eventUrl + ApiPaths.EVENT_LOG, object);
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setGoodsOrder() logging", e);
        }
    }

    public void setGoodsOrderComplete(Activity activity, String orderId, List<Goods> goods, String screenId){
        executor.execute(() -> logGoodsOrderComplete(orderId, goods, screenId, activity));
    }

    /**
     * Logs a completed purchase tagged "PU". The order id, passed here as orderNm, goes in the
     * thirteenth request argument, and the goods list must be non-empty.
     */
    private void logGoodsOrderComplete(String orderNm, List goods, String screenId, Activity activity){
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                if(CommonUtils.isEmpty(orderNm)) {
                    LoggerUtils.warn(TAG, "The value of orderNm is empty.");
                    return ;
                }

                if(goods == null || goods.size() < 1) {
                    LoggerUtils.warn(TAG, "goodsList size is 0. Check the data of the goods.");
                    return ;
                }

                if(CommonUtils.isEmpty(screenId)) {
                    LoggerUtils.warn(TAG, "The value of screenId is empty.");
                    return ;
                }

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                if(memberId == null || memberId.isEmpty()) {
                    memberId = null;
                    memberInfo = null;
                }


                ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "PU", memberId,
                        screenId, null, orderNm, null, memberInfo, goods, null, null, null, null,
                        null, null, null, null, null, null);

                String json = new Gson().toJson(reqData);
                JSONObject object = new JSONObject(json);

                networkClient.sendActivityLog(activity,  eventUrl + ApiPaths.EVENT_LOG, object);
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setGoodsOrderComplete() logging", e);
        }
    }

    public void setScreenData(Activity activity, String screenId) {
        executor.execute(() -> logScreenData(screenId, activity));
    }

    /**
     * Logs a screen view tagged "LO", with the Activity's local class name and component class
     * name in DeviceInfo. A null Activity throws there, and the catch logs it.
     */
    private void logScreenData(String screenId, Activity activity) {
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                if(CommonUtils.isEmpty(screenId)) {
                    LoggerUtils.warn(TAG, "The value of screenId is empty.");
                    return ;
                }

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                String localClass = activity.getLocalClassName();
                String className = activity.getComponentName().getClassName();

                DeviceInfo deviceInfo = new DeviceInfo(null, null, null, null, null, null, null, null, null, null,
                        localClass, className, null, null, null, null, null, null, null, null,
                        null, null, null, null);

                if(memberId ==null || memberId.isEmpty()) {
                    memberId = null;
                    memberInfo = null;
                }

                ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "LO", memberId,
                        screenId, null, null, deviceInfo, memberInfo, null, null, null, null, null,
                        null, null, null, null, null, null);

                String json = new Gson().toJson(reqData);
                JSONObject object = new JSONObject(json);

                networkClient.sendActivityLog(activity,  eventUrl + ApiPaths.EVENT_LOG, object);
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setScreenData() logging", e);
        }
    }

    public void logPushDeliveredAsync(Intent intent) {
        executor.execute(() -> logPushDelivered(intent));
    }
    /**
     * Logs a delivered notification tagged "PD". The extra names come from string resources, and
     * all three extras must exist. A blank campaign id is logged as info and skipped. Unlike the
     * opened case, the pending campaign list is not changed here.
     */
    private void logPushDelivered(Intent intent){
        try {
            if(authenticated) {
                String campaignKey;
                String campaignType;
                String messageDeliveredCount;
                Context context = appContext;

                campaignKey = context.getString(R.string.KEY_VARIABLE_CAMPAIGN_ID);
                campaignType = context.getString(R.string.KEY_VARIABLE_CAMPAIGN_TYPE);
                messageDeliveredCount = context.getString(R.string.KEY_VARIABLE_CAMPAIGN_PUSH_MESSAGE_COUNT);

                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                String campaignId = null;
                String campaignTp = null;
                String campaignCnt = null;

                if(!intent.hasExtra(campaignKey) || !intent.hasExtra(campaignType) || !intent.hasExtra(messageDeliveredCount)) {
                    return;
                }

                campaignId = intent.getStringExtra(campaignKey);
                campaignTp = intent.getStringExtra(campaignType);
                campaignCnt = intent.getStringExtra(messageDeliveredCount);

                if(CommonUtils.isBlank(campaignId)) {
                    LoggerUtils.info(TAG, "Not Found campaign Id with this notification");
                    return ;
                }

                PushCampaign pushCampaignData = new PushCampaign(campaignId, campaignTp, campaignCnt, null);
                List<PushCampaign> pushCampaignDataList = new ArrayList<PushCampaign>();
                pushCampaignDataList.add(pushCampaignData);

                ServiceRequest reqData = CommonUtils.buildPushRequest(serviceKeyProvider.getServiceKey(), getOrCreateInstallId(), uuid, "PD", memberId, memberInfo, true, pushCampaignDataList);

                JSONObject object = new JSONObject(new Gson().toJson(reqData));

                networkClient.sendLog(eventUrl + ApiPaths.EVENT_LOG, object);
            }

            else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error logging push notification", e);
        }
    }

    /**
     * A push notification was dismissed: its campaign leaves the pending list, so that it is not
     * reported as opened later.
     */
    public void handlePushDeleted(Intent intent) {
        // Runs without checking authenticated and sends nothing; it only rewrites the stored list.
        // An emptied list is saved as "", which the list readers treat as no campaigns.
        executor.execute(() -> {
            String campaignId = intent.getStringExtra(appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_ID));
            if (!CommonUtils.isBlank(campaignId)) {
                JsonArray pushCampaignList = removeCampaignFromLog(campaignId);
                SharedPreferences.Editor editor = preferences.edit();
                PreferenceStore.putString(editor, KEY_PUSH_CAMPAIGN_LIST, pushCampaignList.size() > 0 ? pushCampaignList.toString() : "");
                editor.apply();
            }
        });
    }

    public void logPushOpenedAsync(Intent intent) {
        executor.execute(() -> logPushOpened(intent));
    }
    /**
     * Reads the extras by the literal names "cid", "type" and "push_msg_cnt", with "sendDtm"
     * optional. It removes the campaign from the pending list before sending "PO" with the true
     * flag, so a later indirect-open batch does not report it again.
     */
    private void logPushOpened(Intent intent) {
        try {
            if(authenticated) {
                appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_ID);
                appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_TYPE);
                appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_PUSH_MESSAGE_COUNT);

                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                String campaignId = null;
                String campaignTp = null;
                String campaignCnt = null;
                String sendDtm = null;

                if(!intent.hasExtra("cid") || !intent.hasExtra("type") || !intent.hasExtra("push_msg_cnt")) {
                    return;
                }

                campaignId = intent.getStringExtra("cid");
                campaignTp = intent.getStringExtra("type");
                campaignCnt = intent.getStringExtra("push_msg_cnt");
                sendDtm = intent.getStringExtra("sendDtm");

                if(CommonUtils.isBlank(campaignId)) {
                    LoggerUtils.info(TAG, "Not Found campaign Id with this notification");
                    return ;
                }

                JsonArray pushCampaignList = removeCampaignFromLog(campaignId);
                SharedPreferences.Editor editor = preferences.edit();
                // An empty array is stored as "" rather than "[]". The list readers then skip
                // parsing.
                if(pushCampaignList.size() > 0) {
                    PreferenceStore.putString(editor, KEY_PUSH_CAMPAIGN_LIST, pushCampaignList.toString());
                }else {
                    PreferenceStore.putString(editor, KEY_PUSH_CAMPAIGN_LIST, "");
                }
                editor.apply();

                PushCampaign pushCampaignData = new PushCampaign(campaignId, campaignTp, campaignCnt, sendDtm);
                List<PushCampaign> pushCampaignDataList = new ArrayList<PushCampaign>();
                pushCampaignDataList.add(pushCampaignData);

                ServiceRequest reqData = CommonUtils.buildPushRequest(serviceKeyProvider.getServiceKey(), getOrCreateInstallId(), uuid, "PO", memberId, memberInfo, true, pushCampaignDataList);

                JSONObject object = new JSONObject(new Gson().toJson(reqData));

                networkClient.sendLog(eventUrl + ApiPaths.EVENT_LOG, object);

            }
            else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error logging push notification", e);
        }
    }

    /**
     * Batch report for campaigns seen while the app is in the foreground. Entries more than 30
     * minutes from now are dropped, the stored list is cleared, and any remainder goes as a single
     * "PO" request with the false flag.
     */
    public void logPushIndirectOpened(JsonArray campaignIds) {
        executor.execute(() -> {
            try {
                if(authenticated) {
                    String storedUuid = preferenceStore.getString(KEY_UUID, null);
                    String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                    String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                    MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                    String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                    List<PushCampaign> pushCampaignDataList = new Gson().fromJson(campaignIds, new TypeToken<List<PushCampaign>>(){}.getType());

                    pushCampaignDataList =  removeExpiredCampaigns(pushCampaignDataList);

                    // The stored list is cleared even when every entry expired, so expired
                    // campaigns are never reported as opened.
                    SharedPreferences.Editor editor = preferences.edit();
                    PreferenceStore.putString(editor, KEY_PUSH_CAMPAIGN_LIST, "");
                    editor.apply();

                    if(pushCampaignDataList.size() > 0) {
                        ServiceRequest reqData = CommonUtils.buildPushRequest(serviceKeyProvider.getServiceKey(), getOrCreateInstallId(), uuid, "PO", memberId, memberInfo, false, pushCampaignDataList);

                        JSONObject object = new JSONObject(new Gson().toJson(reqData));

                        networkClient.sendLog(eventUrl + ApiPaths.EVENT_LOG, object);
                    }
                }else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.errorWithThrowable(TAG, "Error method logPushIndirectOpened() logging", e);
            }
        });
    }

    public final void logEtcAsync() {
        executor.execute(this::logEtc);
    }
    /**
     * Only writes a debug line; nothing is queued or sent.
     */
    public void logEtcDefault() {
        LoggerUtils.debug(TAG, "call method logPushNotificationActionClicked");
    }
    /**
     * Reports app and device details to DEVICE_INFO on baseUrl: app label, version name, build
     * incremental, OS release, model, ANDROID_ID, SDK level and a fixed library version string.
     * configure queues this right after authentication.
     */
    private void logEtc() {
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                Context context = appContext;
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                int stringId = applicationInfo.labelRes;
                String nonResourceString = TextUtils.isEmpty(applicationInfo.nonLocalizedLabel) ? "" : applicationInfo.nonLocalizedLabel.toString();
                // labelRes is 0 when the label is not a resource. In that case the non-localized
                // label is used, or "" when that is empty too.
                String appNm = stringId > 0 ? context.getString(stringId) : nonResourceString;

                String verNm = "";
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    verNm = info.versionName;
                } catch (PackageManager.NameNotFoundException e) { }

                String baseBd = Build.VERSION.INCREMENTAL;
                String osVer = Build.VERSION.RELEASE;
                String dvcMd = Build.MODEL;
                String dvcId = Settings.Secure.getString(
                        appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                Integer osApi = Build.VERSION.SDK_INT;

                DeviceInfo deviceInfo = new DeviceInfo(null, null, null, null, appNm, verNm, baseBd, osVer, dvcMd, dvcId,
                        null, null, null, osApi, "1.0.1", null, null, null, null, null,
                        null, null, null, null);


                ServiceRequest reqData = new ServiceRequest(apiKey, "MA", null, "AS", installId, uuid, null, null, null, null,
                        null, null, null, deviceInfo, null, null, null, null, null, null,
                        null, null, null, null, null, null);

                JSONObject object = new JSONObject(new Gson().toJson(reqData));

                networkClient.sendLog(baseUrl + ApiPaths.DEVICE_INFO, object);
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setETC() logging", e);
        }
    }

    public void setWebViewLogger(String url){
        executor.execute(() -> logWebViewLogger(url));
    }

    /**
     * The query parameter names are built by formatting string resources with a hash of the
     * service key. The matching values are then taken from the loaded URL. Recent goods found
     * there replace the stored list, and cookie and user-info values are sent to WEB_VIEW_LOG
     * while the sync-pending flag is false.
     */
    private void logWebViewLogger(String url){
        try {
            if(authenticated) {
                String hashedKey = CommonUtils.hashKey(serviceKeyProvider.getServiceKey());
                String cookieParam = appContext.getString(R.string.KEY_VARIABLE_ZALVITRA_CK, hashedKey);
                String userInfoParam = appContext.getString(R.string.KEY_VARIABLE_ZALVITRA_UI, hashedKey);
                String recentGoodsParam = appContext.getString(R.string.KEY_VARIABLE_ZALVITRA_RECENT_GOODS, hashedKey);

                String cookieValue = CommonUtils.getQueryParameter(url, cookieParam);
                String userInfoValue = CommonUtils.getQueryParameter(url, userInfoParam);
                String recentGoodsValue  = CommonUtils.getQueryParameter(url, recentGoodsParam);

                if(recentGoodsValue != null && !recentGoodsValue.isEmpty()) {
                    //최근 본상품
                    String decodedRecentGoods = URLDecoder.decode(recentGoodsValue, "utf-8");
                    String[] recentGoodsCodes = decodedRecentGoods.split(",");
                    SharedPreferences.Editor editor = preferences.edit();
                    PreferenceStore.putString(editor, KEY_RECENT_GOODS, new Gson().toJson(recentGoodsCodes));
                    editor.apply();
                }

                String syncTime = getInstance().preferenceStore.getString(KEY_COOKIE_SYNC_TIME, null);
                // Re-runs the one-hour check first, so an old sync time clears the pending flag
                // before it is read below.
                getInstance().allowSyncWebCookies(syncTime);

                boolean cookieSyncPending = preferenceStore.preferences.getBoolean(KEY_COOKIE_SYNC_PENDING, false);

                // Both the cookie value and the user-info value must be non-blank. With either
                // missing, nothing is sent.
                if(!cookieSyncPending && !CommonUtils.isBlank(cookieValue) && !CommonUtils.isBlank(userInfoValue)) {
                    String storedUuid = preferenceStore.getString(KEY_UUID, null);
                    String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));

                    String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                    String apiKey = serviceKeyProvider.getServiceKey();

                    String installId = getOrCreateInstallId();

                    if(memberId ==null || memberId.isEmpty()) {
                        memberId = null;
                    }

                    ServiceRequest reqData = new ServiceRequest(apiKey, "MA", null, "AS", installId, uuid, cookieValue, userInfoValue, null, memberId,
                            null, null, null, null, null, null, null, null, null, null,
                            null, null, null, null, null, null);

                    JSONObject object = new JSONObject(new Gson().toJson(reqData));

                    networkClient.sendLog(baseUrl + ApiPaths.WEB_VIEW_LOG, object);
                }
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setWebViewLogger() logging", e);
        }
    }

    public void logDispatchTouchEventAsync(final String screen,
        final String pdvObj, final String pdvValue,
        final TouchEventInfo touchEvent){
        // The lambda reorders the arguments: the public method takes screen first, the private one
        // takes pdvObj first. Keep this mapping if either signature changes.
        executor.execute(() -> logDispatchTouchEvent(pdvObj, screen, pdvValue, touchEvent));
    }

    /**
     * Sends a touch record tagged "CL" with the object, screen, value and TouchEventInfo in the
     * trailing arguments, and "CA" in the twenty-first argument. It goes as a JSON string to
     * TOUCH_EVENT on the recommendation host.
     */
    private void logDispatchTouchEvent(final String pdvObj, String screen,
                 final String pdvValue, final TouchEventInfo touchEvent) {
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                if(memberId ==null || memberId.isEmpty()) {
                    memberId = null;
                }

                ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "CL", memberId,
                        null, null, null, null, null, null, null, null, pdvObj, screen,
                        "CA", pdvValue, null, touchEvent, null, null);


                String result = new Gson().toJson(reqData);

                networkClient.sendJson(recommendUrl + ApiPaths.TOUCH_EVENT, result);
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setDispatchTouchEvent() logging", e);
        }
    }

    public void logDispatchInfoAsync(final String screen, final String pdvObj){
        // The same argument swap as the touch logger: screen comes first publicly, pdvObj first
        // privately.
        executor.execute(() -> logDispatchInfo(pdvObj, screen));
    }
    /**
     * Same shape as the touch record but tagged "DI", with no value or touch data, sent to the
     * same TOUCH_EVENT endpoint.
     */
    private void logDispatchInfo(final String pdvObj, String screen) {
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                String apiKey = serviceKeyProvider.getServiceKey();

                String installId = getOrCreateInstallId();

                if(memberId ==null || memberId.isEmpty()) {
                    memberId = null;
                }

                ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "DI", memberId,
                        null, null, null, null, null, null, null, null, pdvObj, screen,
                        "CA", null, null, null, null, null);

                String result = new Gson().toJson(reqData);

                networkClient.sendJson(recommendUrl + ApiPaths.TOUCH_EVENT, result);
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method setDispatchTouchEvent() logging", e);
        }
    }

    /**
     * Any message already on screen is dismissed on the calling thread first. Showing the new one
     * is queued, so the dismissal happens before it.
     */
    public void displayInAppMessage(final Activity activity,
                                                  final InAppMessage inAppMessage,
                                                  String campaignKey,
                                                  String messageId) {
        try {
            Activity currentActivity = getActivityLifecycleCallbacks().activity;
            if(currentActivity != null) {
                getActivityLifecycleCallbacks().dismiss(currentActivity);
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error logging dismiss InAppMessage", e);
        }
        executor.execute(() -> showInAppMessage(activity, inAppMessage, campaignKey, messageId));
    }

    private void showInAppMessage(final Activity activity,
                                              final InAppMessage inAppMessage,
                                              String campaignKey,
                                              String messageId) {

        try {
            // Waits half a second, then assigns the Activity, message, campaign, message id and a
            // new state to the shared callbacks before calling show. Those fields are overwritten
            // by each display.
            Thread.sleep(500);
            InAppLifecycleCallbacks callbacks = getActivityLifecycleCallbacks();
            final InAppMessageState messageState = new InAppMessageState();
            callbacks.activity = activity;
            callbacks.inAppMessage = inAppMessage;
            callbacks.campaignId = campaignKey;
            callbacks.messageId = messageId;
            callbacks.state = messageState;
            callbacks.show(activity);
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error logging show InAppMessage", e);
        }
    }

    /**
     * Blocking recommendation query. It sends the recent goods codes wrapped in an outer list, for
     * example [["a","b"]], and waits on RecommendThread with the limit. The result is empty unless
     * authenticated, the response parses, status is 200 and recommendCampaignMsg exists. Any
     * exception is logged and also yields the empty list.
     */
    public List<Goods> getRecommendGoods(String screenId, int limit) {
        List<Goods> result = new ArrayList<Goods>();
        if(authenticated) {
            String storedUuid = preferenceStore.getString(KEY_UUID, null);
            String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
            try {
                List<String> recentGoods = new ArrayList<String>();
                String json = preferenceStore.getString(KEY_RECENT_GOODS, "[]");
                // A stored empty string would parse to JsonNull and give a null list, so only
                // non-empty JSON replaces the empty default.
                if(json != null && !json.isEmpty()) {
                    recentGoods = new Gson().fromJson(JsonParser.parseString(json), new TypeToken<List<String>>(){}.getType());
                }

                List<List<String>> recentGoodsData = new ArrayList<List<String>>();
                recentGoodsData.add(recentGoods);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                ServiceRequest reqData = CommonUtils.buildRecommendRequest(serviceKeyProvider.getServiceKey(),
                        getOrCreateInstallId(),
                        uuid, memberId,
                        screenId, recentGoodsData);

                String requestJson = new Gson().toJson(reqData);
                JSONObject object = new JSONObject(requestJson);

                String url =  eventUrl + ApiPaths.RECOMMEND;

                final String [] results = {""};
                Thread recommendThread = new RecommendThread(url, limit, object, results);

                recommendThread.start();
                try {
                    recommendThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // If the thread left "", parseString yields JsonNull and getAsJsonObject throws,
                // which lands in the catch and returns the empty list.
                JsonObject response = JsonParser.parseString(results[0]).getAsJsonObject();
                if(!response.has("status")) {
                    return result;
                }
                int status = response.get("status").getAsInt();
                if(status == 200) {
                    if(!response.has("recommendCampaignMsg")) {
                        return result;
                    }

                    JsonArray recommendCampaignMsg = response.getAsJsonArray("recommendCampaignMsg");
                    // Only the first campaign message is read. Its goodsList fills the result, and
                    // the same element supplies the campaign keys.
                    JsonArray goodsList = recommendCampaignMsg.get(0).getAsJsonObject().getAsJsonArray("goodsList");

                    List<Goods> goods = new Gson().fromJson(goodsList, new TypeToken<List<Goods>>(){}.getType());

                    result.addAll(goods);

                    RecommendCampaign recommendCampaignData = new Gson().fromJson(recommendCampaignMsg.get(0), RecommendCampaign.class);

                    String data;
                    // Without a campaign key, a campaign with both keys null is saved. The click
                    // and show loggers then return at their key check instead of reporting against
                    // a stale campaign.
                    if(recommendCampaignData == null || recommendCampaignData.getCampaignKey() == null ) {
                        recommendCampaignData = new RecommendCampaign(null, null);
                        data = new Gson().toJson(recommendCampaignData);
                    }else {
                        data = new Gson().toJson(recommendCampaignData);
                    }

                    SharedPreferences.Editor editor = getInstance().preferences.edit();
                    PreferenceStore.putString(editor, KEY_RECOMMEND_INFO, data);
                    editor.apply();
                    return result;
                }
            } catch (Exception e) {
                LoggerUtils.errorWithThrowable(TAG, "Error method getRecommendGoods() logging", e);
            }
        }else {
            LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
        }
        return result;
    }

    /**
     * Callback form of the query, without a limit. It builds the same request but writes nothing
     * to preferences itself. On missing authentication or an exception, the callback is not called
     * from here.
     */
    public void getRecommendGoods(String screenId, ResultGoods callback) {
        executor.execute(() -> {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                try {
                    List<String> recentGoods = new ArrayList<String>();
                    String json = preferenceStore.getString(KEY_RECENT_GOODS, "[]");
                    if(json != null && !json.isEmpty()) {
                        recentGoods = new Gson().fromJson(JsonParser.parseString(json), new TypeToken<List<String>>(){}.getType());
                    }

                    List<List<String>> recentGoodsData = new ArrayList<List<String>>();
                    recentGoodsData.add(recentGoods);

                    String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                    ServiceRequest reqData = CommonUtils.buildRecommendRequest(serviceKeyProvider.getServiceKey(),
                            getOrCreateInstallId(),
                            uuid, memberId,
                            screenId, recentGoodsData);

                    JSONObject object = new JSONObject(new Gson().toJson(reqData));

                    networkClient.requestRecommendGoods( eventUrl + ApiPaths.RECOMMEND, object, callback);
                } catch (Exception e) {
                    LoggerUtils.errorWithThrowable(TAG, "Error method getRecommendGoods() logging", e);
                }
            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        });
    }

    /**
     * Parses the stored campaign list ("" counts as empty) and removes every entry whose
     * campaignKey equals the argument. It returns the array without saving it; callers persist the
     * result. Every entry must hold a campaignKey string.
     */
    public final JsonArray removeCampaignFromLog(String campaignKey) {
        String campaignListString = preferenceStore.getString(KEY_PUSH_CAMPAIGN_LIST, "");
        JsonArray campaignList = new JsonArray();
        if(!campaignListString.isEmpty()) {
            campaignList = (JsonArray)JsonParser.parseString(campaignListString);
        }
        for(int i=0; i<campaignList.size(); i++) {
            if(((JsonObject) campaignList.get(i)).get("campaignKey").getAsString().equals(campaignKey)) {
                campaignList.remove(i);
                // Setting i to -1 restarts the scan from 0 after the loop's i++. Example: [A,B,A]
                // removing A gives [B,A], then [B].
                i = -1;
            }
        }
        return campaignList;
    }

    /**
     * Reads the same stored list and scans it in order, returning true at the first matching
     * campaignKey. An empty stored string gives false.
     */
    public final boolean hasCampaignKey(String campaignKey) {
        String campaignListString = preferenceStore.getString(KEY_PUSH_CAMPAIGN_LIST, "");
        JsonArray campaignList = new JsonArray();
        if(!campaignListString.isEmpty()) {
            campaignList = (JsonArray)JsonParser.parseString(campaignListString);
        }
        for(int i=0; i<campaignList.size(); i++) {
            if(((JsonObject) campaignList.get(i)).get("campaignKey").getAsString().equals(campaignKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On delivery, a campaign key not yet in the stored list is appended, saved and reported as
     * "PR" with the false flag. A repeated delivery of the same key sends nothing new. When the
     * app is in the foreground, the whole list, including the new entry, is handed to
     * logPushIndirectOpened.
     */
    private void logPushDeliveryEvent(String campaignKey, String campaignType, String messageDeliveredCount, String sendDtm) {
        try {
            if(authenticated) {
                String storedUuid = preferenceStore.getString(KEY_UUID, null);
                String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                // The list is parsed before hasCampaignKey re-reads it. The append below is added
                // to this parsed copy, which keeps every existing entry.
                String campaignListString = preferenceStore.getString(KEY_PUSH_CAMPAIGN_LIST, "");
                JsonArray campaignList = new JsonArray();
                if(!campaignListString.isEmpty()) {
                    campaignList = (JsonArray)JsonParser.parseString(campaignListString);
                }

                if(!hasCampaignKey(campaignKey)) {
                    PushCampaign pushCampaignData = new PushCampaign(campaignKey, campaignType, messageDeliveredCount, sendDtm);
                    campaignList.add(new Gson().toJsonTree(pushCampaignData, PushCampaign.class));
                    SharedPreferences.Editor editor = preferences.edit();
                    PreferenceStore.putString(editor, KEY_PUSH_CAMPAIGN_LIST, campaignList.toString());
                    editor.apply();

                    List<PushCampaign> pushCampaignDataList = new ArrayList<PushCampaign>();
                    pushCampaignDataList.add(pushCampaignData);

                    ServiceRequest reqData = CommonUtils.buildPushRequest(serviceKeyProvider.getServiceKey(), getOrCreateInstallId(), uuid, "PR", memberId, memberInfo, false, pushCampaignDataList);

                    JSONObject object = new JSONObject(new Gson().toJson(reqData));

                    networkClient.sendLog(eventUrl + ApiPaths.EVENT_LOG, object);
                }

                if(CommonUtils.isAppForeground(appContext)) {
                    // This queues a further task rather than running it inline. That task drops
                    // entries more than 30 minutes old, clears the stored list and reports the
                    // rest as opened.
                    logPushIndirectOpened(campaignList);
                }

            }else {
                LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error method logPushDeliveryEvent() logging", e);
        }
    }

    public void logPushDeliveryAsync(final String campaignKey, final String campaignType, final String messageDeliveredCount, final String sendDtm){
        executor.execute(() -> logPushDeliveryEvent(campaignKey, campaignType, messageDeliveredCount, sendDtm));
    }

    public final void logCustomerLocationAsync() {
        executor.execute(this::logCustomerLocation);
    }
    /**
     * Needs both fine and coarse location permission to start LocationFinder, and waits for it
     * to fill location[0]. When it is null, nothing is sent and no warning is logged.
     */
    private void logCustomerLocation() {
        try {
            Context context = appContext;
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            final Location[] location = {null};
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationFinder locationFinder = new LocationFinder(location, locationManager);
                locationFinder.start();
                // Joining blocks this executor task until LocationFinder ends. Without both
                // permissions, the finder never starts and location stays null.
                locationFinder.join();
            }
            if(location[0] != null) {
                // Authentication is checked only after a location is found. With no location, even
                // an unauthenticated run logs nothing.
                if(authenticated) {
                    String storedUuid = preferenceStore.getString(KEY_UUID, null);
                    String memberId = getMemberId(preferenceStore.getString(KEY_MEMBER_ID, null));
                    String memberInfoJson = preferenceStore.getString(KEY_MEMBER_INFO, null);

                    MemberInfo memberInfo = new Gson().fromJson(memberInfoJson, MemberInfo.class);

                    String uuid = CommonUtils.isEmpty(storedUuid) ? getOrCreateInstallId() : storedUuid;

                    String apiKey = serviceKeyProvider.getServiceKey();

                    String installId = getOrCreateInstallId();

                    Double latitude = location[0].getLatitude();
                    Double longitude = location[0].getLongitude();

                    // Latitude and longitude are the twenty-first and twenty-second DeviceInfo
                    // arguments. The request is tagged "LC" and goes through sendLog to the event
                    // log.
                    DeviceInfo deviceInfo = new DeviceInfo(null, null, null, null, null, null, null, null, null, null,
                            null, null, null, null, null, null, null, null, null, null,
                            latitude, longitude, null, null);
                    if(memberId ==null || memberId.isEmpty()) {
                        memberId = null;
                        memberInfo = null;
                    }

                    ServiceRequest reqData = new ServiceRequest(apiKey, null, "MA", "AS", installId, uuid, null, null, "LC", memberId,
                            null, null, null, deviceInfo, memberInfo, null, null, null, null, null,
                            null, null, null, null, null, null);

                    String json = new Gson().toJson(reqData);
                    JSONObject object = new JSONObject(json);

                    networkClient.sendLog( eventUrl + ApiPaths.EVENT_LOG, object);
                }else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            }
        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error logging setCustomerLocation", e);
        }
    }

    // Normalizes the stored member value into a JSON object holding "memberId"
    public final String getMemberId(String json) {
        // Returns null for null or empty input. Callers then treat the user as anonymous.
        if(json == null || json.isEmpty()) {
            return null;
        }
        JsonObject jsonObject;
        String memberId = json;
        final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[a-zA-Z0-9+-\\_.]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$");
        Pattern pwPattern = Pattern.compile("(?=.*[a-zA-Z])(?=.*[0-9]).*");

        try {
            // JSON-object input, the form setServiceLogin stores, returns its "memberId" string
            // directly, without writing anything.
            if(JsonParser.parseString(json).isJsonObject()) {
                jsonObject = JsonParser.parseString(json).getAsJsonObject();
                memberId = jsonObject.get("memberId").getAsString();
            } else {
                // Any other input keeps its own value only if it has both a letter and a digit and
                // fits the email pattern. Otherwise the raw stored preference value is used.
                // Either way the value is re-saved as {"memberId": ...}, so the next call takes
                // the JSON branch.
                if(!pwPattern.matcher(json).matches() || !VALID_EMAIL_ADDRESS_REGEX.matcher(json).matches()) {
                    memberId = preferenceStore.preferences.getString(KEY_MEMBER_ID, null);
                }

                JSONObject object = new JSONObject();
                object.put("memberId", memberId);

                SharedPreferences.Editor editor = preferences.edit();
                PreferenceStore.putString(editor, KEY_MEMBER_ID, object.toString());
                editor.apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            memberId = "";
        }

        return memberId;
    }

    /**
     * The pending flag is cleared when no sync time is stored, or when the stored time is at least
     * one whole hour from now in either direction. Otherwise it is left as is. The current time is
     * formatted by CommonUtils.formatDate and parsed back with the pattern below, so both strings
     * must fit it; a parse error is logged and changes nothing.
     */
    public final void allowSyncWebCookies(String date) {
        if(date == null || date.isEmpty()) {
            SharedPreferences.Editor editor = getInstance().preferences.edit();
            PreferenceStore.putBoolean(editor, KEY_COOKIE_SYNC_PENDING, Boolean.FALSE);
            editor.apply();
            return ;
        }

        try {
            String todayDate = CommonUtils.formatDate(new Date());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date _todayDate = sdf.parse(todayDate);
            Date _syncDate = sdf.parse(date);

            long diffMilSec = Math.abs( _todayDate.getTime() - _syncDate.getTime() );

            // Conversion truncates: 59 minutes apart gives 0 and keeps the flag, while 60 minutes
            // gives 1 and clears it.
            int diffHour = Math.abs( ( int )TimeUnit.HOURS.convert( diffMilSec, TimeUnit.MILLISECONDS ) );

            if(diffHour >= 1) {
                SharedPreferences.Editor editor = getInstance().preferences.edit();
                PreferenceStore.putBoolean(editor, KEY_COOKIE_SYNC_PENDING, Boolean.FALSE);
                editor.apply();
            }

        } catch (Exception e) {
            LoggerUtils.errorWithThrowable(TAG, "Error logging allowSyncWebCookies", e);
        }
    }

    // Drops campaigns whose send time is more than 30 minutes away from now
    public final List<PushCampaign> removeExpiredCampaigns(List<PushCampaign> pushCampaignDataList) {
        // The list is changed in place and the same list is returned. The current time is
        // formatted once and shared by every comparison.
        String todayDate = CommonUtils.formatDate(new Date());

        int i = 0;
        int size = pushCampaignDataList.size();
        while(i < size) {
            String sendDate = pushCampaignDataList.get(i).getSendDtm();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                Date _todayDate = sdf.parse(todayDate);
                Date _sendDate = sdf.parse(sendDate);

                long diffMilSec = Math.abs( _todayDate.getTime() - _sendDate.getTime() );

                // Truncated to whole minutes: 30 min 59 s gives 30 and is kept, while 31 min gives
                // 31 and is removed. Because of the absolute value, send times in the future count
                // too.
                int diffMin = ( int ) TimeUnit.MINUTES.convert( diffMilSec, TimeUnit.MILLISECONDS );

                if(diffMin > 30) {
                    // After a removal, i and size are both decremented, so the i++ below lands on the
                    // element that moved into this slot and the bound matches the shorter list.
                    pushCampaignDataList.remove(i);
                    i--;
                    size--;
                }
            } catch (ParseException e) { }
            i++;
        }

        return pushCampaignDataList;
    }
}
