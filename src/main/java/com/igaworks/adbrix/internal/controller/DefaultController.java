/*
 * Routes SDK jobs to their handlers and orders them around initialization and activity readiness.
 * submit runs INIT and FLUSH_JOB_QUEUE at once and holds a START_SESSION in pendingSessionJob
 * until initialized is set. It sends other jobs to jobQueue while the activity tracker is not
 * ready or earlier jobs are waiting; handleJob then drains that queue through processQueue, which
 * puts a session start first and bundles consecutive LOG_EVENT jobs. Init fetches remote configs,
 * then an advertising ID and a DFN ID through the package's callback classes, which set
 * initialized. Event work ends in EventRequest objects handed to eventRouter, and preferences is
 * the shared store for config, dates and IDs.
 */
package com.igaworks.adbrix.internal.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.AdbrixProperties;
import com.igaworks.adbrix.internal.base.BaseComponent;
import com.igaworks.adbrix.internal.callback.BooleanCallback;
import com.igaworks.adbrix.internal.callback.CompleteCallback;
import com.igaworks.adbrix.internal.callback.FinishCallback;
import com.igaworks.adbrix.internal.core.request.Request;
import com.igaworks.adbrix.internal.event.EventHandler;
import com.igaworks.adbrix.internal.event.TrackedEvent;
import com.igaworks.adbrix.internal.requests.ClientRequest;
import com.igaworks.adbrix.internal.request.EventRequest;
import com.igaworks.adbrix.internal.requests.GetDfnIdRequest;
import com.igaworks.adbrix.internal.request.GetRemoteConfigsRequest;
import com.igaworks.adbrix.internal.http.HttpClient;
import com.igaworks.adbrix.internal.http.ResponseCallback;
import com.igaworks.adbrix.internal.lifecycle.ActivityTracker;
import com.igaworks.adbrix.internal.json.JsonUtils;
import com.igaworks.adbrix.internal.json.PrefixedJSONObject;
import com.igaworks.adbrix.internal.json.SafeJSONArray;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.params.AdIdChangedParams;
import com.igaworks.adbrix.internal.params.EventParams;
import com.igaworks.adbrix.internal.params.LoginParams;
import com.igaworks.adbrix.internal.params.LogoutParams;
import com.igaworks.adbrix.internal.executor.ExecutorTask;
import com.igaworks.adbrix.internal.executor.TaskExecutor;
import com.igaworks.adbrix.internal.provider.AdIdFetcher;
import com.igaworks.adbrix.internal.provider.ClientInfo;
import com.igaworks.adbrix.internal.provider.DeviceInfo;
import com.igaworks.adbrix.internal.provider.GaidFetcher;
import com.igaworks.adbrix.internal.provider.ResponseHandler;
import com.igaworks.adbrix.internal.provider.UserProfileManager;
import com.igaworks.adbrix.internal.response.BaseResponse;
import com.igaworks.adbrix.internal.response.GetDfnIdResponse;
import com.igaworks.adbrix.internal.response.GetRemoteConfigsResponse;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.state.AppState;
import com.igaworks.adbrix.internal.config.Config;
import com.igaworks.adbrix.internal.config.ConfigKey;
import com.igaworks.adbrix.internal.util.AppInfo;
import com.igaworks.adbrix.internal.util.DateUtil;
import com.igaworks.adbrix.internal.util.LogFormatter;
import com.igaworks.adbrix.internal.util.ObjectChecker;
import com.igaworks.adbrix.internal.util.ParamUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The isPaused, isDisabled, isDisabledByUser and isStopped checks come from the inherited types.
 * Each is passed a caller tag such as "init", and together they gate most handlers here.
 */
public class DefaultController extends BaseComponent implements Controller {

    private final Context context;
    private final TaskExecutor taskRunner;
    private final Config preferences;
    private final EventHandler eventRouter;
    private final Logger logger;
    private final ActivityTracker activityTracker;
    /**
     * Jobs deferred by submit, kept in arrival order until a drain runs them; processQueue may put
     * a START_SESSION job at the front.
     */
    private final LinkedList jobQueue;
    private final AppState appState;
    private final DeviceInfo deviceInfo;
    private final GaidFetcher gaidFetcher;
    private final AdIdFetcher adIdFetcher;
    private final ResponseHandler responseHandler;
    private final ClientInfo clientInfo;
    private final UserProfileManager userProfileManager;
    /**
     * Set when init finishes, by handleInit, processResponse or the completion callbacks. Until
     * then submit holds session starts and processQueue leaves jobQueue untouched. It is
     * package-visible so those callbacks can set it.
     */
    boolean initialized;

    /**
     * The START_SESSION job received before init; a later one replaces an earlier one, so only the
     * newest is kept.
     */
    private Job pendingSessionJob;

    public DefaultController(Context context, TaskExecutor taskExecutor,
                             Config preferences, AppState appState,
                             DeviceInfo deviceInfo, UserProfileManager userProfileManager,
                             ClientInfo clientInfo, AdIdFetcher adIdFetcher, GaidFetcher gaidFetcher,
                             ActivityTracker activityTracker, EventHandler eventRouter,
                             ResponseHandler responseHandler) {
        super(preferences);
        this.context = context;
        this.logger = Adbrix.getInstance().getLogger();
        this.taskRunner = taskExecutor;
        this.preferences = preferences;
        this.appState = appState;
        this.deviceInfo = deviceInfo;
        this.userProfileManager = userProfileManager;
        this.clientInfo = clientInfo;
        this.adIdFetcher = adIdFetcher;
        this.gaidFetcher = gaidFetcher;
        this.activityTracker = activityTracker;
        this.eventRouter = eventRouter;
        this.responseHandler = responseHandler;
        jobQueue = new LinkedList<Job>();
    }


    @Override
    public void submit(Job job) {

        // INIT and FLUSH_JOB_QUEUE run at once whatever the queue or tracker state; the latter
        // drains jobQueue itself through processQueue.
        if (job.getType().equals(JobType.INIT)) {

            handleJob(job);

        } else if (job.getType().equals(JobType.FLUSH_JOB_QUEUE)) {
            handleJob(job);
        }
        // START_SESSION 처리
        else if (job.getType().equals(JobType.START_SESSION)) {
            if (initialized)
                handleJob(job);

            else {
                pendingSessionJob = job;
            }
        }
        // Other Job which is not INIT or processQueue or START_SESSION
        else {
            // Once init is done, a held session start runs before any later job so events follow
            // the session they belong to.
            if (initialized && ObjectChecker.isPresent(pendingSessionJob)) {
                handleJob(pendingSessionJob);
                pendingSessionJob = null;
            }

            // Before the activity tracker is ready every job waits in jobQueue. After that, a job
            // still queues when earlier ones are waiting, so it cannot overtake them, and it runs
            // directly only when the queue is empty.
            if (ObjectChecker.isFalse(activityTracker.isReady())) {
                jobQueue.offer(job);
            } else {
                if (ObjectChecker.isFalse(jobQueue.isEmpty())) {
                    jobQueue.offer(job);
                } else {
                    handleJob(job);
                }
            }
        }
    }

    /**
     * Dispatches on job type, with each type reading its own args layout. drainQueue calls
     * processQueue, which calls handleJob for non-event jobs, so handling a queued job can recurse
     * into draining the rest of jobQueue.
     */
    public void handleJob(Job job) {

        logger.v("DefaultController", "handleJob: " + job.toString());

        boolean skipDrain = true;
        switch (job.getType()) {

            case INIT:
                handleInit(job.getArgs());
                break;

            case START_SESSION:
                startSession(job.getArgs());
                skipDrain = false;
                break;

            case END_SESSION:
                endSession(job.getArgs());
                skipDrain = false;
                break;

            case LOG_EVENT:
                String eventName = (String) job.getArgs()[0];
                logEvent(job.getArgs(), ParamUtil.isImmediate(eventName));
                skipDrain = false;
                break;

            case SET_USER_PROFILE:
                setUserProfile(job.getArgs());
                skipDrain = false;
                break;

            case SET_USER_PROFILES:
                setUserProfiles(job.getArgs());
                skipDrain = false;
                break;

            case WIPE_DATA:
                wipeData();
                skipDrain = false;
                break;

            case DISABLE_SDK:
                disableSdk();
                skipDrain = false;
                break;

            case ENABLE_SDK:
                enableSdk();
                skipDrain = false;
                break;

            case SET_GOOGLE_ADVERTISING_ID:
                setGoogleAdvertisingId(job.getArgs());
                skipDrain = false;
                break;

            case FLUSH_EVENTS:
                eventRouter.flushEvent("flushEvent");
                skipDrain = false;
                break;

            case FLUSH_JOB_QUEUE:
                processQueue(job.getArgs());
                skipDrain = true;
                break;

            default:
                skipDrain = false;
                break;
        }

        // INIT and FLUSH_JOB_QUEUE keep skipDrain true; every other type sets it false, which
        // triggers a drain.
        if (ObjectChecker.isFalse(skipDrain)) {
            drainQueue();
        }
    }

    /**
     * Merges an optional incoming queue into jobQueue and, once initialized, runs the queued jobs;
     * with args null it only drains. Incoming START_SESSION jobs are pulled out and one of them is
     * put first. If several arrive, the last one seen is kept and the others are not added.
     */
    private void processQueue(Object[] args) {

        if (args != null) {
            // args[0] is expected to be a LinkedList of Job; its jobs are appended after whatever
            // jobQueue already holds.
            LinkedList newQueue = (LinkedList) args[0];
            if (ObjectChecker.isPresent(newQueue)) {
                Job startSessionJob = null;
                for (Job eachJob : (LinkedList<Job>) newQueue) {
                    // Move the START_SESSION job to the front of the queue
                    if (eachJob.getType().equals(JobType.START_SESSION)) {
                        startSessionJob = eachJob;
                    } else {
                        jobQueue.add(eachJob);
                    }
                }
                if(ObjectChecker.isPresent(startSessionJob)){
                    jobQueue.addFirst(startSessionJob);
                }
            }
        }

        // Before init nothing is polled, but the merged jobs stay in jobQueue for a later drain.
        if (ObjectChecker.isFalse(initialized)) {
            logger.w("DefaultController", "initialize is not completed");
            return;
        }

        // A session start held before init runs first.
        if (ObjectChecker.isPresent(pendingSessionJob)) {
            // addFirst here puts the held job ahead of any START_SESSION moved to the front above.
            jobQueue.addFirst(pendingSessionJob);
            pendingSessionJob = null;
        }

        if (ObjectChecker.isFalse(jobQueue.isEmpty())) {
            logger.v("DefaultController", LogFormatter.concat("queue: ", jobQueue.toString()));
        }

        // Consecutive LOG_EVENT jobs are collected here rather than run one by one. Example: for a
        // queue [E1, E2, X, E3], E1 and E2 are sent singly with their own immediate flags and then
        // X is handled. E3 is then reached by the drain that handling X triggers, or by this loop
        // if X is an INIT job.
        ArrayList logEventList = new ArrayList<Job>();
        while (ObjectChecker.isFalse(jobQueue.isEmpty())) {

            Job queuedJob = (Job) jobQueue.poll();
            if (ObjectChecker.isPresent(queuedJob)) {

                if (queuedJob.getType().equals(JobType.LOG_EVENT)) {
                    logEventList.add(queuedJob);
                } else {
                    // Events collected so far go out before this job, whose own drain sends the
                    // later ones.
                    for (Object collected : logEventList) {
                        String eventName = (String) ((Job) collected).getArgs()[0];
                        logEvent(((Job) collected).getArgs(), ParamUtil.isImmediate(eventName));
                    }
                    logEventList.clear();
                    handleJob(queuedJob);
                }
            }
        }

        // The trailing run is sent in order with immediate false, except the last event, which
        // carries the OR of all their flags. An immediate event anywhere in the run is therefore
        // sent as immediate only at its end. Example: three events where only the second is
        // immediate go out as false, false, true.
        if (ObjectChecker.isFalse(logEventList.isEmpty())) {
            // log_event 작업 유형을 한꺼번에 처리한다.
            boolean isImmediate = false;
            for (int i = 0; i < logEventList.size(); i++) {

                String eventName = (String) ((Job) logEventList.get(i)).getArgs()[0];
                isImmediate |= ParamUtil.isImmediate(eventName);

                if (i == (logEventList.size() - 1)) {
                    logEvent(((Job) logEventList.get(i)).getArgs(), isImmediate);
                } else {
                    logEvent(((Job) logEventList.get(i)).getArgs(), false);
                }
            }
            logger.v("DefaultController", "handleJob: {type=LOG_EVENT(bundled), size=" + logEventList.size() + "}");
        }
    }

    /**
     * Drains jobQueue without adding any jobs.
     */
    private void drainQueue() {
        processQueue(null);
    }

    /**
     * args[0] is the init FinishCallback. When the user has disabled the SDK or the server has
     * stopped it, init is marked done and the callback runs at once with no network request.
     * Otherwise remote configs are fetched with retries and processResponse finishes init.
     */
    private void handleInit(final Object[] args) {

        FinishCallback initCallback = (FinishCallback) args[0];

        if (isDisabledByUser("init")) {
            logger.i("DefaultController", "No data is fetched from the server because the SDK has been disabled by user.");
            initialized = true;
            initCallback.onFinished();
            return;
        }

        if (isStopped("init")) {
            logger.i("DefaultController", "No data is fetched from the server because the SDK has been all stopped by server.");
            initialized = true;
            initCallback.onFinished();
            return;
        }

        ClientRequest request = new GetRemoteConfigsRequest("init", preferences);
        HttpClient httpClient = appState.createHttpClient(taskRunner);

        logger.v("DefaultController", "Get remote configs from server.");

        httpClient.sendWithRetries(request, new ResponseCallback() {
            @Override
            public void onResponse(ClientRequest request, BaseResponse response) {

                handleRequestResult(DefaultController.this, request, response, initCallback);

                logger.v("DefaultController", "initialize complete.");
            }
        });

    }

    /**
     * Static entry to processResponse, used by the HTTP callbacks in handleInit and enableSdk.
     */
    public static void handleRequestResult(DefaultController controller, Request request, BaseResponse response, FinishCallback initCallback) {

        controller.processResponse(request, response, initCallback);
    }

    /**
     * Saves the running app's package name, installer and app version into preferences;
     * processResponse calls it only when not paused.
     */
    private void storeAppInfo() {

        String packageName = AppInfo.getPackageName(context);

        preferences.setString(ConfigKey.STRING_PACKAGE_NAME.getKey(), packageName);
        preferences.setString(ConfigKey.STRING_INSTALLER.getKey(), AppInfo.getInstaller(context, packageName));
        preferences.setString(ConfigKey.STRING_APP_VERSION.getKey(), AppInfo.getAppVersion(context, packageName));
    }

    /**
     * Applies a remote-config response, then either stops early when paused or starts the ad-ID
     * and DFN-ID chain that finishes init. initCallback is null when called from enableSdk, which
     * leaves initialized and any callback untouched.
     */
    private void processResponse(Request request, BaseResponse response, FinishCallback initCallback) {

        preferences.setInt(ConfigKey.INT_PREFERENCE_VERSION.getKey(), 1);

        final GetRemoteConfigsResponse remoteConfigsResponse = new GetRemoteConfigsResponse(response.getStatusCode(), response.getRequestUrl(), response.getBody(), request.getTraceId());

        responseHandler.handle(remoteConfigsResponse);

        // A disabled SDK is only logged here; the flow goes on to the paused check.
        if (isDisabled("init")) {
            logger.i("DefaultController", "init - Ignored : SDK is disabled (call enableSDK() to resume)");
        }

        // When paused, pending events are flushed first and sending is then stopped on the
        // executor. Init completes without collecting app info or IDs.
        if (isPaused("init")) {

            eventRouter.flushEvent("init");
            taskRunner.execute(new ExecutorTask(new Runnable() {
                @Override
                public void run() {
                    eventRouter.stopSending();
                }
            }));

            if (ObjectChecker.isPresent(initCallback)) {
                initialized = true;
                initCallback.onFinished();
            }
            return;
        }

        storeAppInfo();

        eventRouter.startTimer();

        // AdbrixProperties picks the path. With Google advertising ID collection on, the GAID is
        // fetched through AdIdCallback, which then also runs adIdFetcher; otherwise only
        // adIdFetcher runs, through NoAdIdCallback. Both paths then fetch the DFN ID and finish
        // init.
        if(AdbrixProperties.isCollectGoogleAdvertisingId()){
            gaidFetcher.fetch(new AdIdCallback(this, initCallback));
        }else {
            adIdFetcher.fetch(new NoAdIdCallback(this, initCallback));
        }
    }

    /**
     * args[0] is the Activity and args[1] an optional Intent. The tracker is told about the start
     * even when paused. After that, daily_first_open is sent only when the stored yyyy-MM-dd date
     * differs from today's; the very first open only records the date.
     */
    private void startSession(Object[] args) {
        final Activity activity = (Activity) args[0];

        if (ObjectChecker.isPresent(args[1])) {
            Intent intent = (Intent) args[1];
            activityTracker.onStart(activity, intent);
        } else {
            activityTracker.onStart(activity, null);
        }

        if (isPaused("session")) {
            return;
        }

        ConfigKey configKey = ConfigKey.STRING_OPENED_DATE_WHEN_DAILY_FIRST_OPEN;
        final String prevDate = preferences.getString(configKey.getKey(), null);
        String todayDate = DateUtil.dateFormatter("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));

        if (ObjectChecker.isNullOrEmpty(prevDate)) {
            logger.i("DefaultController", "First Open.");
            preferences.setString(configKey.getKey(), todayDate);
            return;
        }

        if (prevDate.equals(todayDate)) {
            logger.v("DefaultController", "The event will not be called because the date of the most recently called daily first open event is the same as today's date.");
            return;
        }

        // The daily_first_open work is posted to taskRunner with a delay argument of 100, in the
        // executor's unit.
        taskRunner.execute(new ExecutorTask(new Runnable() {
            @Override
            public void run() {
                // Re-check the stored date when the delayed task runs
                String configPrevDate = preferences.getString(ConfigKey.STRING_OPENED_DATE_WHEN_DAILY_FIRST_OPEN.getKey(), null);
                String todayDate = DateUtil.dateFormatter("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));

                // configPrevDate was non-empty when this task was scheduled. A wipeData that runs
                // in between clears preferences and leaves it null here.
                if (todayDate.equals(configPrevDate)) {

                    logger.v("DefaultController", "The event will not be called because the date of the most recently called daily first open event is the same as today's date.");
                    return;
                }

                logger.i("DefaultController", "session - Daily First Open");
                logger.v("DefaultController", "NOW : " + todayDate + " , PREV : " + configPrevDate);

                // The new date is stored before the paused check, so a paused SDK still advances
                // the date and this day's event is not sent later.
                preferences.setString(ConfigKey.STRING_OPENED_DATE_WHEN_DAILY_FIRST_OPEN.getKey(), todayDate);

                if (isPaused("session")) {
                    return;
                }

                EventParams eventParams = new EventParams(preferences, null);

                TrackedEvent event = new TrackedEvent("daily_first_open", eventParams.build(), preferences);

                Date currentTime = new Date(System.currentTimeMillis());
                EventRequest request = new EventRequest("session", event, preferences, deviceInfo, userProfileManager, clientInfo);
                request.setDate(currentTime);
                // daily_first_open is always logged with immediate true.
                eventRouter.logEvent(request, request.getTimestampString(), currentTime, true);
            }
        }), 100);
    }

    /**
     * Reports the activity end to the tracker, then flushes pending events.
     */
    private void endSession(Object[] args) {

        Activity activity = (Activity) args[0];
        activityTracker.onEnd(activity);
        eventRouter.flushEvent("flushEvent");
    }

    /**
     * args[0] is the event name and args[1] optional JSONObject parameters. A paused SDK, an empty
     * normalized name, a remote-config block or the sampling filter drop the event. Events with an
     * abx:items array go through item filtering and logBundledEvents; all others get login, logout
     * or plain params and one EventRequest.
     */
    private void logEvent(Object[] args, boolean immediate) {

        if (isPaused("logEvent")) {
            return;
        }

        String eventName = (String) args[0];
        // Only the normalized name is checked; the TrackedEvent is still built from the original
        // eventName.
        if (ObjectChecker.isNullOrEmpty(ParamUtil.normalizeEventName(eventName))) {
            return;
        }

        JSONObject inputParams = null;
        if (ObjectChecker.isPresent(args[1])) {
            inputParams = (JSONObject) args[1];
        }

        // Step.1 Create event and filter
        TrackedEvent event = new TrackedEvent(eventName, JsonUtils.toSafeJSONObject(inputParams), preferences);
        logger.d("DefaultController", LogFormatter.format("logEvent - Event Info\n%s", event));

        SafeJSONObject params = event.getParams();

        if (event.isBlocked(preferences)) {
            logger.d("DefaultController", "this event is blocked by remote config. event: " + event.getQualifiedName());
            return;
        }

        if (event.isFilteredBySampling(preferences)) {
            logger.d("DefaultController", "this event is blocked by sampling filter. event: " + event.getQualifiedName());
            return;
        }

        // Step.2 check items param limit
        if (params != null && params.has("abx:items")) {

            JSONArray items = params.optJSONArray("abx:items");
            // When abx:items exists but is not a JSON array, optJSONArray yields null and the
            // event takes the plain path below.
            if (ObjectChecker.isPresent(items)) {

                //create filtered items
                JSONArray filteredItems = new JSONArray();

                // Each non-empty item is copied into filteredItem, keeping only valid keys with
                // valid values, and each value passes through ParamUtil.sanitizeValue. If reading
                // an item throws, that item is left out of filteredItems and the remaining items
                // are still processed.
                for (int i = 0; i < items.length(); i++) {

                    JSONObject eachItem = items.optJSONObject(i);
                    if (ObjectChecker.isNullOrEmpty(eachItem)) {
                        continue;
                    }

                    SafeJSONObject item = JsonUtils.toSafeJSONObject(eachItem);

                    SafeJSONObject filteredItem = new SafeJSONObject();

                    // The key limit comes from remote config, with 100 as the default; at most
                    // limit keys are read per item.
                    long limit = preferences.getLong(ConfigKey.LONG_CONFIG_PROPERTY_KEY_MAX.getKey(), 100);

                    try {

                        // count grows before a key is read and includes keys later skipped as
                        // invalid. Example: with limit 100 and an item of 120 keys, the first 100
                        // keys are read and the loop stops at the 101st.
                        int count = 0;
                        Iterator<String> keysIt = item.keys();

                        while (keysIt.hasNext()) {

                            count++;
                            if (count <= limit) {

                                String eachKey = keysIt.next();

                                // 키 입력값이 null or 공백이면 파라메터에서 제외해준다
                                if (ObjectChecker.isNullOrEmpty(eachKey) || ParamUtil.isValidKey(eachKey) == false) {
                                    continue;
                                }

                                Object eachValue = item.get(eachKey);
                                if (ParamUtil.isValidValue(eachKey, eachValue)) {
                                    filteredItem.put(eachKey, ParamUtil.sanitizeValue(eachKey, eachValue));
                                }
                            } else {
                                logger.d("DefaultController", "Reached maximum MAX_PROPERTY_KEYS: " + limit);
                                break;
                            }
                        }

                        filteredItems.put(filteredItem);
                    } catch (Exception ex) {
                        Adbrix.getInstance().getLogger().w("DefaultController", ex);
                    }
                }

                // Step.3 pagination logic
                logBundledEvents(event, params, filteredItems, immediate);

                // The bundled path returns here, so the login and logout handling below never
                // applies to item events.
                return;
            }
        }

        // Step.3 create params
        EventParams eventParams = null;

        // abx:login and abx:logout get their own param builders; any other name uses EventParams.
        if ("abx:login".equals(eventName)) {
            eventParams = new LoginParams(preferences, params);
        } else if ("abx:logout".equals(eventName)) {
            eventParams = new LogoutParams(preferences, params, userProfileManager);
            // The profile is cleared when the logout params are created, before
            // eventParams.build() runs further down.
            userProfileManager.clearUserProfile();
        } else {
            eventParams = new EventParams(preferences, params);
        }

        // Step.4 Create Request and Send
        logger.i("DefaultController", LogFormatter.format("logEvent - logEvent() Called : %s", eventName));
        event.setParams(eventParams.build());

        Date currentTime = new Date(System.currentTimeMillis());

        EventRequest request = new EventRequest("logEvent", event, preferences, deviceInfo, userProfileManager, clientInfo);
        request.setDate(currentTime);
        // One date is taken and used for both the request and the eventRouter call.
        eventRouter.logEvent(request, request.getTimestampString(), currentTime, immediate);
    }

    /**
     * Splits an item event into pages of at most 100 item slots, each sent as its own EventRequest
     * with abx:page and abx:items added to the shared params. Full pages go out with immediate
     * false, and the remaining items always go out as a final page with the caller's immediate
     * flag and end true. Example: 250 items send pages 1 and 2 with 100 items each and end false,
     * then page 3 with 50.
     */
    private void logBundledEvents(TrackedEvent event, SafeJSONObject params, JSONArray items, boolean immediate) {


        logger.i("DefaultController", LogFormatter.format("logEvent - logEvent() Called : %s", event.getEventName()));

        // remove items param
        params.remove("abx:items");

        EventParams eventParams = new EventParams(preferences, params);
        // The common params are built once and copied into every page with putPrefixed.
        PrefixedJSONObject requestParams = eventParams.build();

        long pageValue = 0;

        // All pages share the same timestamp
        Date currentTime = new Date(System.currentTimeMillis());
        String logDateTime = DateUtil.toDateString(currentTime);

        JSONArray pageItems = new JSONArray();

        int itemCount = 0;
        for (int i = 0; i < items.length(); i++) {

            // itemCount counts array slots, including empty ones skipped below, while only
            // non-empty items are added to pageItems.
            itemCount++;

            JSONObject eachItem = items.optJSONObject(i);
            if (!ObjectChecker.isNullOrEmpty(eachItem)) {
                SafeJSONObject item = JsonUtils.toSafeJSONObject(eachItem);

                JSONObject pageItem = new PrefixedJSONObject();

                try {
                    Iterator<String> keyStream = item.keys();
                    while (keyStream.hasNext()) {
                        String eachKey = keyStream.next();
                        pageItem.put(eachKey, item.get(eachKey));
                    }
                    // Every page item gets a generated abx:item_id and an abx:sales value computed
                    // by ParamUtil from the item.
                    pageItem.put("abx:item_id", ParamUtil.generateItemId());
                    pageItem.put("abx:sales", ParamUtil.calculateSales(item));
                } catch (JSONException e) {
                    logger.w("DefaultController", e);
                }

                pageItems.put(pageItem);

                if (itemCount >= 100) {
                    //eventParam 전체를 100개씩 반복해서 넣어준다
                    // Step.4 Create Request and Send
                    pageValue = pageValue + 1;

                    // end is true once the pages sent so far cover items.length(). Example: with
                    // 250 items, after page 2 this is 250 - 200 = 50, so end is false.
                    boolean end = (items.length() - (100 * pageValue)) <= 0;

                    PrefixedJSONObject pagedParams = new PrefixedJSONObject();

                    try {
                        Iterator<String> keyStream = requestParams.keys();
                        while (keyStream.hasNext()) {
                            String eachKey = keyStream.next();

                            pagedParams.putPrefixed(eachKey, requestParams.get(eachKey), true);
                        }

                        pagedParams.put("abx:page", pageValue);
                        pagedParams.put("abx:items", pageItems);
                    } catch (JSONException e) {
                        logger.w("DefaultController", e);
                    }

                    event.setParams(pagedParams);
                    EventRequest request = new EventRequest("logEvent", event, preferences, deviceInfo, userProfileManager, clientInfo);
                    request.setTimestampString(logDateTime);
                    request.setDate(currentTime);
                    eventRouter.logEvent(request, logDateTime, currentTime, false, end);

                    // A fresh array starts the next page, so later items do not land in the array
                    // already put into the sent page's params.
                    pageItems = new SafeJSONArray();
                    itemCount = 0;
                }
            }
        }

        //나머지 아이템 제출해준다
        pageValue = pageValue + 1;

        PrefixedJSONObject pagedParams = new PrefixedJSONObject();
        try {
            Iterator<String> keyStream = requestParams.keys();
            while (keyStream.hasNext()) {
                String eachKey = keyStream.next();

                pagedParams.putPrefixed(eachKey, requestParams.get(eachKey), true);
            }
            pagedParams.put("abx:page", pageValue);
            pagedParams.put("abx:items", pageItems);
        } catch (JSONException e) {
            logger.w("DefaultController", e);
        }

        event.setParams(pagedParams);

        EventRequest request = new EventRequest("logEvent", event, preferences, deviceInfo, userProfileManager, clientInfo);
        request.setTimestampString(logDateTime);
        request.setDate(currentTime);
        eventRouter.logEvent(request, logDateTime, currentTime, immediate, true);
    }

    /**
     * Acts only when the user disabled the SDK. It clears the disable flag, fetches remote configs
     * with retries and reruns processResponse with no init callback. The ad-ID and DFN-ID chain
     * therefore runs again unless paused, while initialized is left as it is.
     */
    private void enableSdk() {

        if (ObjectChecker.isFalse(isDisabledByUser("enableSDK"))) {
            logger.v("DefaultController", "Since the SDK is not disabled, nothing happens.");
            return;
        }

        logger.i("DefaultController", "enableSDK - SDK Enabled");
        preferences.setBoolean(ConfigKey.BOOLEAN_SDK_DISABLE.getKey(), false);

        ClientRequest request = new GetRemoteConfigsRequest("enableSDK", preferences);
        HttpClient httpClient = appState.createHttpClient(taskRunner);

        logger.v("DefaultController", "Get remote configs from server.");

        // remote config 업데이트
        httpClient.sendWithRetries(request, new ResponseCallback() {
            @Override
            public void onResponse(ClientRequest request, BaseResponse response) {

                handleRequestResult(DefaultController.this, request, response, null);

                logger.v("DefaultController", "enable and reinitialize complete.");
            }
        });
    }

    /**
     * Sets the user-disable flag that handleInit and enableSdk check, stops sending, then wipes
     * stored data.
     */
    private void disableSdk() {

        logger.i("DefaultController", "disableSDK - SDK Disabled");
        preferences.setBoolean(ConfigKey.BOOLEAN_SDK_DISABLE.getKey(), true);
        eventRouter.stopSending();
        wipeData();
    }

    /**
     * Also run directly by the WIPE_DATA job. Flushes pending events first, then clears stored
     * events, the user profile and preferences in one task on taskRunner.
     */
    private void wipeData() {

        eventRouter.flushEvent("disableSDK");
        taskRunner.execute(new ExecutorTask(new Runnable() {
            @Override
            public void run() {

                eventRouter.clearEvents();
                userProfileManager.clearUserProfile();
                preferences.clear();
            }
        }));

    }

    /**
     * args[0] is the property key and args[1] its value. After a successful set, a
     * user_property_changed event is sent unless remote config blocks it. Only the block filter is
     * applied here, and immediacy comes from event.isAbxGroup().
     */
    private void setUserProfile(final Object[] args) {

        if (isPaused("userProfile")) {
            return;
        }

        String key = (String) args[0];
        Object value = args[1];

        userProfileManager.setProperty(key, value, new BooleanCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    // 유저프로퍼티 변경시에도 event blocking 정책 적용.
                    TrackedEvent event = new TrackedEvent("user_property_changed", null, preferences);

                    EventParams eventParams = new EventParams(preferences, null);

                    event.setParams(eventParams.build());

                    // event block filter
                    if (event.isBlocked(preferences)) {
                        logger.d("DefaultController", "this event is blocked by remote config. event: " + event.getQualifiedName());
                        return;
                    }

                    // Create Request and Send
                    Date currentTime = new Date(System.currentTimeMillis());

                    EventRequest request = new EventRequest("userProfile", event, preferences, deviceInfo, userProfileManager, clientInfo);
                    request.setDate(currentTime);
                    eventRouter.logEvent(request, request.getTimestampString(), currentTime, event.isAbxGroup());
                }
            }
        });
    }

    /**
     * Works like setUserProfile for a map of properties; a null or empty map does nothing.
     */
    private void setUserProfiles(Object[] args) {

        if (isPaused("userProfile")) {
            return;
        }

        Map<String, Object> profiles = (Map<String, Object>) args[0];
        if (ObjectChecker.isNullOrEmpty(profiles)) {
            return;
        }

        userProfileManager.setProperties(profiles, new BooleanCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    // 유저프로퍼티 변경시에도 event blocking 정책 적용.
                    TrackedEvent event = new TrackedEvent("user_property_changed", null, preferences); // Event Object 생성

                    EventParams eventParams = new EventParams(preferences, null);

                    event.setParams(eventParams.build());

                    // event block filter
                    if (event.isBlocked(preferences)) {
                        logger.d("DefaultController", "this event is blocked by remote config. event: " + event.getQualifiedName());
                        return;
                    }

                    // Create Request and Send
                    Date currentTime = new Date(System.currentTimeMillis());

                    EventRequest request = new EventRequest("userProfile", event, preferences, deviceInfo, userProfileManager, clientInfo);
                    request.setDate(currentTime);
                    eventRouter.logEvent(request, request.getTimestampString(), currentTime, event.isAbxGroup());
                }
            }
        });
    }

    /**
     * args[0] is the ID string and args[1] the opt-out flag, passed to applyAdid as they are.
     */
    private void setGoogleAdvertisingId(Object[] args) {

        String adid = (String) args[0];
        Boolean optOut = (Boolean) args[1];

        applyAdid(adid, optOut);
    }

    /**
     * Ensures a DFN ID is stored. When one already exists the callback runs at once with no
     * request. Otherwise one request is sent without retries and the ID is saved only on success.
     * The callback runs either way, so a caller waiting on it proceeds even when the fetch fails.
     */
    private void fetchDfnId(final CompleteCallback callback) {


        String dfnId =  preferences.getString(ConfigKey.STRING_DFN_ID.getKey(), null);
        if(ObjectChecker.isPresent(dfnId)){
            if(ObjectChecker.isPresent(callback))
                callback.onFinished();
            return;
        }

        Date currentTime = new Date(System.currentTimeMillis());

        GetDfnIdRequest request = new GetDfnIdRequest("init", preferences, clientInfo, deviceInfo);
        request.setRequestDate(currentTime);

        HttpClient httpClient = appState.createHttpClient(taskRunner);

        httpClient.send(request, new ResponseCallback() {
            @Override
            public void onResponse(ClientRequest request, BaseResponse response) {

                DefaultController.this.logger.i("DefaultController", "send get dfn id");

                GetDfnIdResponse dfnResponse = new GetDfnIdResponse(response.getStatusCode(), request.getUrl(), response.getBody(), request.getTraceId());
                // A failed response leaves no DFN ID stored, so a later fetchDfnId call sends the
                // request again.
                if (dfnResponse.isSuccess()) {

                    preferences.setString(ConfigKey.STRING_DFN_ID.getKey(), dfnResponse.getDfnId());
                }

                if (ObjectChecker.isPresent(callback))
                    callback.onFinished();
            }
        });

    }

    /**
     * Static entries that let the callback classes in this package reach a controller's private
     * members.
     */
    public static void runDfnFetch(DefaultController defaultController, CompleteCallback initCompleteCallback) {

        defaultController.fetchDfnId(initCompleteCallback);
    }

    public static void updateAdid(DefaultController defaultController, String adid, Boolean optOut) {

        defaultController.applyAdid(adid, optOut);
    }

    public static Config getPreferences(DefaultController defaultController) {

        return defaultController.preferences;
    }

    public static ClientInfo getClientInfo(DefaultController defaultController) {

        return defaultController.clientInfo;
    }

    public static AdIdFetcher getAdIdFetcher(DefaultController defaultController) {

        return defaultController.adIdFetcher;
    }

    public static DeviceInfo getDeviceInfo(DefaultController defaultController) {

        return defaultController.deviceInfo;
    }

    public static UserProfileManager getUserProfileManager(DefaultController defaultController) {

        return defaultController.userProfileManager;
    }

    public static EventHandler getEventRouter(DefaultController defaultController) {

        return defaultController.eventRouter;
    }

    /**
     * Returns early when paused or when the ID is null, empty or rejected below. When an ID is
     * already saved under STRING_ADID, LogFormatter.isDifferent reports a change, and the saved ID
     * does not start with uuid:, an adid_changed event carrying the old value is sent. The new ID
     * and the opt-out flag are then stored under STRING_GAID and BOOLEAN_ADID_OPT_OUT.
     */
    private void applyAdid(String adid, Boolean optOut) {

        if (isPaused("adid")) {
            return;
        }

        if (ObjectChecker.isNullOrEmpty(adid)) {
            logger.i("DefaultController", "Google Advertising ID is null or empty");
            return;
        }

        // An all-zero ID is not a valid advertising ID
        if("00000000-0000-0000-0000-000000000000".equals(adid) ){
            logger.i("DefaultController", "Invalid Google Advertising ID.");
            return;
        }

        String savedAdid = preferences.getString(ConfigKey.STRING_ADID.getKey(), null);

        // 기존 ADID 값이 저장되어 있고, 변경된 값인 경우에 처리
        if (ObjectChecker.isPresent(savedAdid) && LogFormatter.isDifferent(adid, savedAdid) && ObjectChecker.isFalse(savedAdid.startsWith("uuid:"))) {
            logger.i("DefaultController", "adid - Changed");

            AdIdChangedParams adidChangedParam = new AdIdChangedParams(savedAdid);
            TrackedEvent event = new TrackedEvent("adid_changed", adidChangedParam.build(), preferences);
            event.setParams(adidChangedParam.build());

            // event block filter; a blocked or sampled-out adid_changed event is not sent, but the
            // new GAID is still saved below.
            if (event.isBlocked(preferences)) {
                logger.d("DefaultController", "this event is blocked by remote config. event: " + event.getQualifiedName());
            } else if (event.isFilteredBySampling(preferences)) {
                // event sampling filter
                logger.d("DefaultController", "this event is blocked by sampling filter. event: " + event.getQualifiedName());
            } else {
                Date currentTime = new Date();
                EventRequest request = new EventRequest("adid", event, preferences, deviceInfo, userProfileManager, clientInfo);
                request.setDate(currentTime);
                // The event's immediacy comes from isAbxGroup.
                eventRouter.logEvent(request, null, currentTime, event.isAbxGroup());
            }

        }

        logger.d("DefaultController", "Google Advertising ID is saved. ID: " + adid);
        preferences.setString(ConfigKey.STRING_GAID.getKey(), adid);
        preferences.setBoolean(ConfigKey.BOOLEAN_ADID_OPT_OUT.getKey(), optOut);

    }

    public static Logger getLogger(DefaultController defaultController) {
        return defaultController.logger;
    }


}
