/*
 * Process-wide entry point that owns the SDK's collaborators: controller, client manager,
 * providers, event handler, session manager, executor and preferences. init builds any
 * collaborator that is still null, then dispatches an INIT command to the controller. Until that
 * command's listener fires, most public API calls are wrapped as Command objects and stored in a
 * bounded pending list. Once the listener fires, those commands are replayed through a
 * FLUSH_JOB_QUEUE command, and later calls go straight to the controller. reset clears stored data
 * and nulls the collaborators, so the next init rebuilds them.
 */
package com.igaworks.adbrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.igaworks.adbrix.internal.controller.Command;
import com.igaworks.adbrix.internal.controller.CommandType;
import com.igaworks.adbrix.internal.controller.Controller;
import com.igaworks.adbrix.internal.controller.DefaultController;
import com.igaworks.adbrix.internal.listener.AdvertisingIdCallback;
import com.igaworks.adbrix.internal.listener.InitializationListener;
import com.igaworks.adbrix.internal.core.callback.NetworkRequestListener;
import com.igaworks.adbrix.internal.constant.IntentExtraKey;
import com.igaworks.adbrix.internal.event.EventHandler;
import com.igaworks.adbrix.internal.events.EventsDao;
import com.igaworks.adbrix.internal.events.EventsSqliteOpenHelper;
import com.igaworks.adbrix.internal.session.SessionManager;
import com.igaworks.adbrix.internal.json.IntLimits;
import com.igaworks.adbrix.internal.json.LimitedLinkedList;
import com.igaworks.adbrix.internal.executor.DefaultTaskExecutor;
import com.igaworks.adbrix.internal.executor.ExecutorTask;
import com.igaworks.adbrix.internal.executor.TaskExecutor;
import com.igaworks.adbrix.internal.provider.DebugAuthorization;
import com.igaworks.adbrix.internal.provider.DefaultDeviceProfileProvider;
import com.igaworks.adbrix.internal.provider.DefaultGoogleAdvertisingIdProvider;
import com.igaworks.adbrix.internal.provider.DefaultIdentityProvider;
import com.igaworks.adbrix.internal.provider.DefaultPlayInstallReferrerProvider;
import com.igaworks.adbrix.internal.provider.DeviceProfileProvider;
import com.igaworks.adbrix.internal.provider.GoogleAdvertisingIdProvider;
import com.igaworks.adbrix.internal.provider.IdentityProvider;
import com.igaworks.adbrix.internal.provider.PlayInstallReferrerProvider;
import com.igaworks.adbrix.internal.provider.SessionStore;
import com.igaworks.adbrix.internal.provider.UserPropertyProvider;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.client.ClientManager;
import com.igaworks.adbrix.internal.client.DefaultClientManager;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.preference.ConfigKey;
import com.igaworks.adbrix.internal.preference.DefaultConfig;
import com.igaworks.adbrix.internal.util.LogFormatter;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import java.util.Map;

import org.json.JSONObject;

public class Adbrix {

    /**
     * Holder class for the single instance. The JVM creates the instance when this nested class is
     * first initialized, which happens on the first get() call, and class initialization is
     * thread-safe.
     */
    public static class Singleton {
        private static final Adbrix instance = new Adbrix();

        public static Adbrix get() {
            return instance;
        }
    }

    private Controller controller;
    private ClientManager clientManager;
    private TaskExecutor executor;
    private SessionManager sessionManager;
    private EventHandler eventHandler;
    private DeviceProfileProvider deviceProfileProvider;
    private IdentityProvider identityProvider;
    private PlayInstallReferrerProvider playInstallReferrerProvider;
    private GoogleAdvertisingIdProvider googleAdvertisingIdProvider;
    private SessionStore sessionStore;
    private UserPropertyProvider userPropertyProvider;
    private Logger logger;
    private Config preference;

    private EventsDao eventsDao;
    private String appKey;
    private String secretKey;

    /**
     * Becomes true only inside the INIT listener and false again in reset. While it is false, the
     * API methods queue commands instead of dispatching them.
     */
    private boolean sdkEnabled;
    /**
     * Set to true by startSession and to false by endSession, whether the command is queued or
     * dispatched.
     */
    private boolean inForeground;
    /**
     * Stops repeated init(Application, ...) calls from registering a second lifecycle callback.
     * reset does not clear it, so callbacks stay registered across resets.
     */
    private boolean lifecycleCallbacksRegistered;
    private boolean deferredLaunchBlocked;
    private AdbrixDeferredDeepLinkListener deferredDeepLinkListener;
    /**
     * Commands buffered before initialization finishes, with a capacity of 100 passed to
     * LimitedLinkedList.
     */
    private final LimitedLinkedList pendingCommands;
    /**
     * Changed only by configure, and only when the config sets collectGoogleAdvertisingId.
     * Otherwise it keeps its previous value.
     */
    private boolean collectGoogleAdvertisingId = false;

    public static Adbrix getInstance() {
        return Singleton.get();
    }

    /**
     * The logger is enabled here so messages logged before configure runs are not lost. configure
     * may disable it later. The executor is started once here and shared by every collaborator
     * that init creates.
     */
    private Adbrix() {
        this.logger = new AdbrixLogger();
        this.logger.setEnable(true);
        this.executor = new DefaultTaskExecutor(this.logger);
        if (ObjectChecker.isFalse(this.executor.isRunning())) {
            this.executor.start();
        }
        this.pendingCommands = new LimitedLinkedList(100);
    }

    public void init(final Application application, String appKey, String secretKey) {
        this.init(application, appKey, secretKey, null);
    }

    /**
     * Registers the lifecycle callbacks at most once, then continues with the application context.
     */
    public void init(final Application application, String appKey, String secretKey, final AdbrixConfig config) {
        if (ObjectChecker.isFalse(this.lifecycleCallbacksRegistered)) {
            application.registerActivityLifecycleCallbacks(new AdbrixActivityLifecycleCallbacks());
            this.lifecycleCallbacksRegistered = true;
        }

        this.init(application.getApplicationContext(), appKey, secretKey, config);
    }

    /**
     * Both keys are stored before they are validated, so getAppKey and getSecretKey return them
     * even when they are rejected. Each collaborator is created only if it is still null. This
     * keeps instances injected through the setters or built by an earlier init. The creation order
     * follows the dependencies: preference first, then the providers and eventsDao, then
     * eventHandler, sessionManager and finally the controller, which takes all of them.
     */
    public void init(final Context context, String appKey, String secretKey, final AdbrixConfig config) {
        this.appKey = appKey;
        this.secretKey = secretKey;

        this.logger.i("Adbrix", LogFormatter.format("init - SDK Version %s", new Object[]{"3.0.10"}));
        this.logger.i("Adbrix", LogFormatter.format("init - init() Called : appkey=%s, config=%s", new Object[]{appKey, config}));

        // A null or empty key stops init before any collaborator is created and before the INIT
        // command is sent.
        if (ObjectChecker.isFalse(this.validateKeys(appKey, secretKey))) {
            return;
        }

        // Preferences are obtained first because the identity, referrer, session-store and
        // user-property providers all take them. restoreDebugMode also reads them.
        this.preference = getPreference(context);
        this.restoreDebugMode(this.preference);

        if (ObjectChecker.isNull(this.clientManager)) {
            this.clientManager = new DefaultClientManager();
        }

        if (ObjectChecker.isNull(this.deviceProfileProvider)) {
            this.deviceProfileProvider = new DefaultDeviceProfileProvider(context);
        }

        if (ObjectChecker.isNull(this.identityProvider)) {
            this.identityProvider = new DefaultIdentityProvider(this.preference);
        }

        if (ObjectChecker.isNull(this.playInstallReferrerProvider)) {
            this.playInstallReferrerProvider = new DefaultPlayInstallReferrerProvider(context, this.preference, this.executor);
        }

        if (ObjectChecker.isNull(this.sessionStore)) {
            this.sessionStore = new SessionStore(this.preference);
        }

        if (ObjectChecker.isNull(this.eventsDao)) {
            this.eventsDao = new EventsDao(new EventsSqliteOpenHelper(context));
        }

        if (ObjectChecker.isNull(this.userPropertyProvider)) {
            this.userPropertyProvider = new UserPropertyProvider(this.preference);
        }

        if (ObjectChecker.isNull(this.eventHandler)) {
            this.eventHandler = new EventHandler(
                    this.preference,
                    this.eventsDao,
                    this.executor,
                    clientManager,
                    deviceProfileProvider,
                    identityProvider
            );
        }

        if (ObjectChecker.isNull(this.sessionManager)) {
            this.sessionManager = new SessionManager(
                    this.executor,
                    this.preference,
                    this.clientManager,
                    this.eventHandler,
                    this.deviceProfileProvider,
                    this.userPropertyProvider,
                    this.identityProvider
            );
        }

        if (ObjectChecker.isNull(this.googleAdvertisingIdProvider)) {
            this.googleAdvertisingIdProvider = new DefaultGoogleAdvertisingIdProvider(context, this.executor);
        }

        if (ObjectChecker.isNull(this.controller)) {
            this.controller = new DefaultController(
                    context,
                    this.executor,
                    this.preference,
                    this.clientManager,
                    this.deviceProfileProvider,
                    this.userPropertyProvider,
                    this.identityProvider,
                    this.playInstallReferrerProvider,
                    this.googleAdvertisingIdProvider,
                    this.sessionManager,
                    this.eventHandler,
                    this.sessionStore
            );
        }

        // configure runs before startInitialization, so the log settings are in force when INIT is
        // dispatched.
        this.configure(context, config);
        this.startInitialization(this.preference);
    }

    private boolean validateKeys(String appKey, String secretKey) {
        if (ObjectChecker.isNullOrEmpty(appKey)) {
            logger.e("Adbrix", "App Key is invalid. App Key cannot be null or empty");
            return false;
        }

        if (ObjectChecker.isNullOrEmpty(secretKey)) {
            logger.e("Adbrix", "Secret Key is invalid. Secret Key cannot be null or empty");
            return false;
        }

        return true;
    }

    /**
     * clearStaleData must run before the new key is written. Otherwise the stored key would always
     * equal the current one, and stale data would never be detected. A repeated init after INIT
     * has completed still stores the key but does not send INIT again.
     */
    private void startInitialization(Config preference) {
        this.clearStaleData(preference);
        preference.putString(ConfigKey.STRING_APP_KEY.getKey(), this.appKey);

        if (this.sdkEnabled) {
            this.logger.v("Adbrix", "sdk initialization is already completed");
            return;
        }

        this.controller.dispatch(
                new Command(CommandType.INIT, new InitializationListener() {
                    @Override
                    public void onFinished() {
                        // The flag is set before the queued commands are flushed. From this point,
                        // any new API call dispatches directly instead of adding to
                        // pendingCommands.
                        sdkEnabled = true;
                        // Replay the commands queued before initialization finished.
                        controller.dispatch(new Command(CommandType.FLUSH_JOB_QUEUE, pendingCommands));
                        pendingCommands.clear();
                    }
                })
        );
    }

    /**
     * Compares the stored app key with the current one. If nothing is stored yet (first run) or
     * the keys match, nothing happens. For example, a stored key "A" with a new key "B" clears the
     * stored events and every preference value, and then startInitialization stores "B".
     */
    private void clearStaleData(Config preference) {
        String cachedApplicationKey = preference.getString(ConfigKey.STRING_APP_KEY.getKey(), (String) null);
        if (ObjectChecker.isNullOrEmpty(cachedApplicationKey)) {
            return;
        }

        if (this.appKey.equals(cachedApplicationKey)) {
            return;
        }

        this.eventHandler.clearEvents();
        preference.clear();

        this.logger.d("Adbrix", "It is different from the application ID you were saving. Remove existing data.");
    }

    /**
     * Reads the persisted debug flag, which defaults to false. setDebugMode is applied only when
     * the logger is an AdbrixLogger, so a logger installed with setLogger does not get this flag.
     */
    private void restoreDebugMode(Config preference) {
        boolean isDebugMode = preference.getBoolean(ConfigKey.BOOLEAN_DEBUG_MODE_ENABLED.getKey(), false);
        if (this.logger instanceof AdbrixLogger) {
            ((AdbrixLogger) this.logger).setDebugMode(isDebugMode);
        }

        if (isDebugMode) {
            this.logger.v("Adbrix", "Debug Mode is enabled.");
        }
    }

    /**
     * Enables debug mode when the activity was launched by a debug or main intent
     * carrying the stored debug authorization value.
     */
    public void activateDebugMode(Activity activity) {
        // Once debug mode is on, later calls return immediately, so the intent checks run only
        // until the first success.
        if (this.logger.isDebugMode()) {
            return;
        }

        if (ObjectChecker.isNull(activity)) {
            return;
        }

        Intent intent = activity.getIntent();
        if (ObjectChecker.isNull(intent)) {
            return;
        }

        this.logger.v("Adbrix", LogFormatter.concat(new Object[]{"activateDebugMode. intent: ", intent.toString()}));

        String action = intent.getAction();
        if (ObjectChecker.isNullOrEmpty(action)) {
            return;
        }

        // Only the custom DEBUG action or the standard MAIN action can carry the authorization
        // extra. Any other action is ignored.
        if (ObjectChecker.isFalse("com.igaworks.dfinery.intent.DEBUG".equals(action)) && ObjectChecker.isFalse(Intent.ACTION_MAIN.equals(action))) {
            return;
        }

        String launchParamsValue = intent.getStringExtra(IntentExtraKey.DEBUG_MODE_AUTHORIZATION.getKey());
        if (ObjectChecker.isNullOrEmpty(launchParamsValue)) {
            return;
        }

        // The intent extra must equal the value from DebugAuthorization, and both values must be
        // non-empty.
        String debugAuthorization = (String) new DebugAuthorization(activity).get();
        if (ObjectChecker.isNullOrEmpty(debugAuthorization)) {
            return;
        }

        if (ObjectChecker.isFalse(debugAuthorization.equals(launchParamsValue))) {
            return;
        }

        // The flag is persisted, so restoreDebugMode turns debug mode on again at the next init.
        // getPreference creates the preferences from this context if init has not created them
        // yet.
        this.getPreference(activity.getApplicationContext()).putBoolean(ConfigKey.BOOLEAN_DEBUG_MODE_ENABLED.getKey(), true);

        if (this.logger instanceof AdbrixLogger) {
            ((AdbrixLogger) this.logger).setDebugMode(true);
        }

        Adbrix.getInstance().getLogger().i("Adbrix", "Debug mode is enabled.");
    }

    /**
     * A null config is replaced by the builder's defaults. Each int field is applied only when
     * IntLimits reports that it is not the sentinel value. An unset logEnable disables logging,
     * overriding the constructor's setting. A set logEnable enables logging only when
     * IntLimits.isMaxInt is true for it.
     */
    public void configure(Context context, AdbrixConfig appConfig) {
        if (ObjectChecker.isNull(context)) {
            this.logger.d("Adbrix", "context is null");
            return;
        }

        if (ObjectChecker.isNull(appConfig)) {
            this.logger.d("Adbrix", "config is null");
            appConfig = new AdbrixConfig.Builder().build();
        }

        if (IntLimits.isNotSentinel(appConfig.logEnable)) {
            this.logger.setEnable(IntLimits.isMaxInt(appConfig.logEnable));
        } else {
            this.logger.setEnable(false);
        }

        if (IntLimits.isNotSentinel(appConfig.logLevel)) {
            this.logger.setLogLevel(appConfig.logLevel);
        }

        if (IntLimits.isNotSentinel(appConfig.collectGoogleAdvertisingId)) {
            this.collectGoogleAdvertisingId = IntLimits.isMaxInt(appConfig.collectGoogleAdvertisingId);
        }
    }

    public void startSession(Activity currentActivity) {
        this.startSession(currentActivity, null);
    }

    /**
     * inForeground is updated before the queue check, so isInForeground follows these calls even
     * before initialization finishes.
     */
    public void startSession(Activity currentActivity, Intent dataIntent) {
        this.inForeground = true;

        if (ObjectChecker.isFalse(this.sdkEnabled)) {
            this.pendingCommands.add(new Command(CommandType.START_SESSION, currentActivity, dataIntent));
            return;
        }

        this.controller.dispatch(new Command(CommandType.START_SESSION, currentActivity, dataIntent));
    }

    public void endSession(Activity currentActivity) {
        this.inForeground = false;

        if (ObjectChecker.isFalse(this.sdkEnabled)) {
            this.pendingCommands.add(new Command(CommandType.END_SESSION, currentActivity));
            return;
        }

        this.controller.dispatch(new Command(CommandType.END_SESSION, currentActivity));
    }

    public void logEvent(String eventName) {
        this.logEvent(eventName, null);
    }

    /**
     * Only null or empty names are rejected here. The warning text describes the fuller naming
     * rule. Parameters may be null; the one-argument overload passes null.
     */
    public void logEvent(String eventName, JSONObject eventParams) {
        if (ObjectChecker.isNullOrEmpty(eventName)) {
            this.getLogger().w(
                    "Adbrix",
                    LogFormatter.format(
                            "logEvent - Wrong Event Name : %s (eventName must be 2 to 32 characters long, and contains only lowercase letters (a-z), digits (0-9) or underscore(_) and hyphen(-))",
                            new Object[]{eventName}
                    )
            );

            return;
        }

        if (ObjectChecker.isFalse(this.sdkEnabled)) {
            this.pendingCommands.add(new Command(CommandType.LOG_EVENT, eventName, eventParams));
            return;
        }

        this.controller.dispatch(new Command(CommandType.LOG_EVENT, eventName, eventParams));
    }

    /**
     * The key and value are passed along without any check, either queued or dispatched.
     */
    public void setUserProfile(String key, Object value) {
        if (ObjectChecker.isFalse(this.sdkEnabled)) {
            this.pendingCommands.add(new Command(CommandType.SET_USER_PROFILE, key, value));
            return;
        }

        this.controller.dispatch(new Command(CommandType.SET_USER_PROFILE, key, value));
    }

    public void setUserProfiles(Map<String, Object> profiles) {
        if (ObjectChecker.isFalse(this.sdkEnabled)) {
            this.pendingCommands.add(new Command(CommandType.SET_USER_PROFILES, profiles));
            return;
        }

        this.controller.dispatch(new Command(CommandType.SET_USER_PROFILES, profiles));
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean isLimitTrackingEnabled) {
        if (ObjectChecker.isFalse(this.sdkEnabled)) {
            this.pendingCommands.add(new Command(CommandType.SET_GOOGLE_ADVERTISING_ID, advertisingId, isLimitTrackingEnabled));
            return;
        }

        this.controller.dispatch(new Command(CommandType.SET_GOOGLE_ADVERTISING_ID, advertisingId, isLimitTrackingEnabled));
    }

    /**
     * Runs on the executor because AdvertisingIdClient.getAdvertisingIdInfo blocks and cannot be
     * called on the main thread. This call does not depend on initialization and is never queued.
     * A failure is logged as a warning, and in that case the callback is not invoked.
     */
    public void getGoogleAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        if (callback == null) {
            logger.d("Adbrix", "listener is null");
            return;
        }

        this.executor.execute(new ExecutorTask(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);

                    if (callback != null) {
                        callback.onReceived(info.getId(), info.isLimitAdTrackingEnabled());
                    }
                } catch (Exception e) {
                    getLogger().w("Adbrix", e);
                }
            }
        }));
    }

    public void setDeferredDeepLinkListener(AdbrixDeferredDeepLinkListener listener) {
        this.deferredDeepLinkListener = listener;
    }

    /**
     * Sets the block flag and the listener together. reset clears both.
     */
    public void blockDeferredDeepLinkLaunch(AdbrixDeferredDeepLinkListener listener) {
        this.deferredLaunchBlocked = true;
        this.setDeferredDeepLinkListener(listener);
    }

    public void flushAllEvents() {
        if (ObjectChecker.isFalse(this.sdkEnabled)) {
            this.pendingCommands.add(new Command(CommandType.FLUSH_EVENTS));
            return;
        }

        this.controller.dispatch(new Command(CommandType.FLUSH_EVENTS));
    }

    /**
     * Like the other commands, enable and disable requests made before initialization finishes are
     * queued and replayed in order with the rest.
     */
    public void enableSDK() {
        if (ObjectChecker.isFalse(this.sdkEnabled)) {
            this.pendingCommands.add(new Command(CommandType.ENABLE_SDK));
            return;
        }

        this.controller.dispatch(new Command(CommandType.ENABLE_SDK));
    }

    public void disableSDK() {
        if (ObjectChecker.isFalse(this.sdkEnabled)) {
            this.pendingCommands.add(new Command(CommandType.DISABLE_SDK));
            return;
        }

        this.controller.dispatch(new Command(CommandType.DISABLE_SDK));
    }

    /**
     * If no client manager exists yet (before init or after reset), the listener is dropped rather
     * than kept for later.
     */
    public void setNetworkRequestListener(NetworkRequestListener requestListener) {
        if (ObjectChecker.isNotNull(this.clientManager)) {
            this.clientManager.setNetworkRequestListener(requestListener);
        }
    }

    /**
     * Expects a completed init: preference, eventHandler and userPropertyProvider are dereferenced
     * here without checks. Stored events, preferences and user properties are cleared, and the
     * collaborators are nulled so the next init recreates them. The executor, logger, keys,
     * lifecycle-registration flag and collectGoogleAdvertisingId are left unchanged.
     */
    public void reset() {
        this.controller = null;
        this.preference.clear();

        this.clientManager = null;
        this.sessionManager = null;
        this.eventHandler.clearEvents();
        this.eventHandler = null;
        this.deviceProfileProvider = null;
        this.identityProvider = null;
        this.playInstallReferrerProvider = null;
        this.googleAdvertisingIdProvider = null;
        this.sessionStore = null;
        this.eventsDao = null;
        this.userPropertyProvider.clear();
        this.userPropertyProvider = null;

        this.sdkEnabled = false;
        this.inForeground = false;
        this.deferredLaunchBlocked = false;
        this.pendingCommands.clear();
        this.deferredDeepLinkListener = null;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Lazily creates the preferences from the context and caches them. After that, the cached
     * instance is returned whatever context is passed. With no cached instance and a null context,
     * it returns null.
     */
    public Config getPreference(Context context) {
        if (ObjectChecker.isNotNull(this.preference)) {
            return this.preference;
        }

        if (ObjectChecker.isNull(context)) {
            Adbrix.getInstance().getLogger().i("Adbrix", "context is null");
            return null;
        }

        this.preference = new DefaultConfig(context);
        Adbrix.getInstance().getLogger().v("Adbrix", "preference init");

        return this.preference;
    }

    /**
     * Returns null until init or getPreference(Context) has created the preferences.
     */
    public Config getPreference() {
        return preference;
    }

    public void setPreference(Config preference) {
        this.preference = preference;
    }

    public EventsDao getEventsDao() {
        return eventsDao;
    }

    public void setEventsDao(EventsDao eventsDao) {
        this.eventsDao = eventsDao;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public Controller getController() {
        return controller;
    }

    /**
     * A controller set here before init is kept, because init only builds a controller when the
     * field is null.
     */
    public void setController(Controller controller) {
        this.controller = controller;
    }

    public ClientManager getClientManager() {
        return clientManager;
    }

    public void setClientManager(ClientManager clientManager) {
        this.clientManager = clientManager;
    }

    public TaskExecutor getExecutor() {
        return executor;
    }

    /**
     * The constructor starts only the executor it created. A replacement set here is not started
     * by this class.
     */
    public void setExecutor(TaskExecutor executor) {
        this.executor = executor;
    }

    public DeviceProfileProvider getDeviceProfileProvider() {
        return deviceProfileProvider;
    }

    public void setDeviceProfileProvider(DeviceProfileProvider deviceProfileProvider) {
        this.deviceProfileProvider = deviceProfileProvider;
    }

    public IdentityProvider getIdentityProvider() {
        return identityProvider;
    }

    public void setIdentityProvider(IdentityProvider identityProvider) {
        this.identityProvider = identityProvider;
    }

    public PlayInstallReferrerProvider getPlayInstallReferrerProvider() {
        return playInstallReferrerProvider;
    }

    public void setPlayInstallReferrerProvider(PlayInstallReferrerProvider playInstallReferrerProvider) {
        this.playInstallReferrerProvider = playInstallReferrerProvider;
    }

    public GoogleAdvertisingIdProvider getGoogleAdvertisingIdProvider() {
        return googleAdvertisingIdProvider;
    }

    public void setGoogleAdvertisingIdProvider(GoogleAdvertisingIdProvider googleAdvertisingIdProvider) {
        this.googleAdvertisingIdProvider = googleAdvertisingIdProvider;
    }

    public UserPropertyProvider getUserPropertyProvider() {
        return userPropertyProvider;
    }

    public void setUserPropertyProvider(UserPropertyProvider userPropertyProvider) {
        this.userPropertyProvider = userPropertyProvider;
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public boolean isDeferredDeepLinkLaunchBlocked() {
        return deferredLaunchBlocked;
    }

    public AdbrixDeferredDeepLinkListener getDeferredDeepLinkListener() {
        return deferredDeepLinkListener;
    }

    public boolean isCollectGoogleAdvertisingId() {
        return collectGoogleAdvertisingId;
    }
}
