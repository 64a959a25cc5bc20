package com.igaworks.adbrix.internal.event;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.body.RequestBody;
import com.igaworks.adbrix.internal.component.BaseComponent;
import com.igaworks.adbrix.internal.config.Config;
import com.igaworks.adbrix.internal.config.ConfigKey;
import com.igaworks.adbrix.internal.core.request.Request;
import com.igaworks.adbrix.internal.events.EventsDao;
import com.igaworks.adbrix.internal.executor.TaskExecutor;
import com.igaworks.adbrix.internal.http.HttpClient;
import com.igaworks.adbrix.internal.http.ResponseCallback;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.provider.EventDispatcher;
import com.igaworks.adbrix.internal.provider.EventEncoder;
import com.igaworks.adbrix.internal.requests.ClientRequest;
import com.igaworks.adbrix.internal.request.EventBatchRequest;
import com.igaworks.adbrix.internal.request.EventRequest;
import com.igaworks.adbrix.internal.response.BaseResponse;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.transport.HttpClientFactory;
import com.igaworks.adbrix.internal.util.LogFormatter;
import com.igaworks.adbrix.internal.util.ObjectUtils;
import com.igaworks.adbrix.internal.util.TimeUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * Processing Events
 */
public class EventHandler extends BaseComponent {
    /**
     * Flush period for the timer, used as both the initial delay and the repeat interval.
     */
    static public final int flushInterval = (int) TimeUtils.toMillis(30);

    /**
     * Sending(send) flag
     */
    private boolean sending;

    /**
     * Postponed sending(send) flag
     */
    private final AtomicBoolean postponedSending = new AtomicBoolean(false);

    /**
     * Postponed Events
     */
    private final ConcurrentLinkedQueue postponedEvents = new ConcurrentLinkedQueue<JSONArray>();

    /**
     * Config Manager
     */
    private final Config config;

    /**
     * Event Log Dao
     */
    private final EventsDao eventStore;

    private final TaskExecutor taskExecutor;

    /**
     * HTTP Sender Factory
     */
    private final HttpClientFactory senderFactory;

    /**
     * Event Encoder
     */
    private final EventEncoder encoder;

    /**
     * Event Dispatcher
     */
    private final EventDispatcher dispatcher;

    /**
     * Logger
     */
    private final Logger logger;

    /**
     * Timer
     */
    private Timer timer;

    /**
     * TimerTask
     */
    private TimerTask timerTask;

    public EventHandler(final Config config, final EventsDao eventStore, final TaskExecutor taskExecutor, final HttpClientFactory senderFactory, final EventEncoder encoder, final EventDispatcher dispatcher) {
        super(config);

        this.config = config;
        this.eventStore = eventStore;
        this.taskExecutor = taskExecutor;
        this.senderFactory = senderFactory;
        this.encoder = encoder;
        this.dispatcher = dispatcher;
        this.logger = Adbrix.getInstance().getLogger();
    }

    public void stopSending() {
        this.setSending(false);

        if (ObjectUtils.hasValue(timerTask)) {
            timerTask.cancel();
            timerTask = null;
        }

        if (ObjectUtils.hasValue(timer)) {
            // The null check is repeated inside the lock. The lock is taken on the timer object
            // itself, which is then set to null, so this pattern depends on the timer being read
            // only once per call.
            synchronized (timer) {
                if (ObjectUtils.hasValue(timer)) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            }
        }
    }

    public void logEvent(EventRequest request, String tag, Date timestamp, boolean shouldSendImmediately) {
        this.logEvent(request, tag, timestamp, shouldSendImmediately, true);
    }

    /**
     * Events logged while a batch is in flight wait in this queue. A failed send moves them into
     * the store; after a successful send they stay queued and are not written to the store.
     */
    public ConcurrentLinkedQueue getPostponedEvents(){
        return postponedEvents;
    }

    public JSONArray loadEvents(){
        return eventStore.loadEvents();
    }

    public void clearEvents(){
        this.eventStore.deleteEvents();
    }

    public void startTimer() {
        // Sending is enabled before scheduling, so the first tick after flushInterval already
        // flushes. Calling this twice without stopSending leaves the first timer running with no
        // reference to it.
        setSending(true);
        this.timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (sending == true) {
                    logger.v("EventHandler","checking postponed events...");
                    flushEvent("flushEvent");
                }
            }
        };
        this.timer.schedule(timerTask, flushInterval, flushInterval);
    }

    /**
     * 이벤트를 저장하고, 전송 조건을 만족하면 쌓인 이벤트를 전송한다.
     *
     * @param request event request
     * @param tag event tag
     * @param timestamp timestamp
     * @param shouldSendImmediately should send immediately
     * @param updatePrevId whether update previous id or not
     */
    synchronized public void logEvent(EventRequest request, String tag, Date timestamp, boolean shouldSendImmediately, boolean updatePrevId) {
        if (isDisabled("logEvent")) {
            return;
        }

        if (ObjectUtils.isNullOrEmpty(request)) {
            logger.w("EventHandler", "request is null");
            return;
        }

        RequestBody body = request.getBody();
        if (ObjectUtils.isNullOrEmpty(body)) {
            logger.w("EventHandler", "request body is null");
            return;
        }

        // The event date is set before the body is serialized so the stored JSON carries this
        // timestamp.
        request.setEventDate(timestamp);
        final String raw = body.toJSONString();
        try {
            SafeJSONObject rawObj = new SafeJSONObject(raw);
            JSONArray events = rawObj.optJSONArray("evts");

            if (ObjectUtils.isNullOrEmpty(events)) {
                logger.e("EventHandler", "events is null or empty");
                return;
            }

            // Events are saved before the send check, so an event is either persisted or queued
            // even if no send follows.
            this.saveEvents(events, tag, updatePrevId);

            // The count comes from the store only; events sitting in the postponed queue are not
            // counted toward the threshold of 30.
            final int eventCount = this.eventStore.countEvents();
            if (this.shouldSend(eventCount, shouldSendImmediately)) {
                this.sendPostponed(request.getTag(), timestamp, eventCount);
            }
        } catch (JSONException e) {
            logger.w("EventHandler", e);
            return;
        }


    }

    public void flushEvent(final String tag) {
        final int eventCount = this.eventStore.countEvents();
        this.sendPostponed(tag, new Date(System.currentTimeMillis()), eventCount);
    }

    public void saveFailedEvents(final Request request) {
        if (ObjectUtils.isNullOrEmpty(request)) {
            logger.w("EventHandler", "request is null");
            return;
        }

        final RequestBody body = request.getBody();
        if (ObjectUtils.isNullOrEmpty(body)) {
            logger.w("EventHandler", "request body is null");
            return;
        }

        final SafeJSONObject bodyObj = body.toJSONObject();
        final JSONArray events = bodyObj.optJSONArray("evts");

        if (ObjectUtils.hasValue(events)) {
            logger.w("EventHandler", "saving failed events. size: " + events.length());
            this.eventStore.insertEvents(events);
        }
    }

    public void clearPostponed() {
        this.eventStore.deleteEvents();
    }

    /**
     * 이벤트 작업 처리를 활성화/비활성화 한다.
     *
     * @param isActive 전송 처리 작업 사용 여부
     */
    public void setSending(final boolean isActive) {
        this.sending = isActive;

        if (sending) {
            logger.d("EventHandler", "sendingEventTask is started");
        } else {
            logger.d("EventHandler", "sendingEventTask is stopped");
        }
    }

    /**
     * 이벤트를 큐에 넣거나 로컬 저장소에 저장한다.
     *
     * @param source Evts Json Array Object
     * @param tag previous id
     * @param updatePrevId whether to store the tag as previous id
     */
    private void saveEvents(final JSONArray source, final String tag, boolean updatePrevId) {

        final int dataLength = LogFormatter.byteLength(source.toString());
        final int count = source.length();

        // While a batch is in flight the store has just been cleared for that batch. Writing into
        // it now would mix new events with the in-flight batch, so they go to the queue until the
        // response callback clears the flag.
        if (postponedSending.get()) {
            // 블록 이벤트 상태
            // 전송 완료 콜백이 롤백을 통해 flag 를 false 로 만들때까지 큐에 쌓아둔다.
            this.postponedEvents.add(source);
            logger.d("EventHandler","events are saved in queue");
        } else {
            // 이벤트를 내부 데이터 베이스에 저장한다.
            this.eventStore.insertEvents(source);
            logger.d("EventHandler","events are saved in database");
        }

        // The tag is saved as the previous id only when the caller asks for it. The config save
        // happens on every event that carries a tag.
        if(ObjectUtils.hasValue(tag) && updatePrevId){
            this.config.putString(ConfigKey.STRING_PREV_ID.getKey(), tag);
            this.config.save();
        }

        logger.v("EventHandler", LogFormatter.concat(
                "events are saved. size: ",
                LogFormatter.formatSize(dataLength),
                " lengths: ",
                count));
    }

    /**
     * 저장소에서 가져온 이벤트와 큐에 쌓인 이벤트를 취합하여 서버로 전송한다.
     *
     * @param tag previous id
     * @param date timestamp
     * @param count event count in database
     */
    private void sendPostponed(final String tag, final Date date, final int count) {

        // Returns early only when both the store and the queue are empty.
        if (count == 0 && postponedEvents.isEmpty()) {
            logger.v("EventHandler", "postponedEvents is empty");
            return;
        }

        // Only one batch can be in flight at a time; later calls return until the callback resets
        // the flag. The flag is set in the same step, before the store is cleared, so that
        // concurrent logEvent calls queue their events instead of writing to a store that is being
        // emptied.
        if (postponedSending.compareAndSet(false, true) == false) {
            logger.v("EventHandler", "sending postponedEvents...");
            return;
        }

        final HttpClient client = senderFactory.create(taskExecutor);
        client.setReadTimeout(HttpClient.DEFAULT_TIMEOUT);
        client.setConnectTimeout(HttpClient.DEFAULT_TIMEOUT);

        // -------------------------------------
        // build request
        // -------------------------------------
        final EventBatchRequest request = new EventBatchRequest(
                tag,
                this,
                config,
                encoder,
                dispatcher);
        // The request is built before the store is cleared, presumably so it can read the stored
        // events first. If the batch fails, saveFailedEvents restores them from the request body.
        request.setBatchDate(date);

        // -------------------------------------
        // DB 쌓인 이벤트를 전송하기 위해 DB 정리
        // -------------------------------------
        this.clearPostponed();
        logger.v("EventHandler", "postponed events are clear");

        // -------------------------------------
        // 사용자가 적재했던 이벤트 큐 정리
        // -------------------------------------
        {
            // The callback runs for both success and failure. The in-flight flag is reset only
            // here, so a callback that never arrives leaves sending blocked, with new events
            // piling up in the queue.
            client.sendWithRetries(request, new ResponseCallback() {
                @Override
                public void onResponse(ClientRequest request, BaseResponse response) {

                    logger.i("EventHandler", LogFormatter.format(
                            "%s - Send Event Batch : %d events",
                            tag,
                            count));

                    if (ObjectUtils.isFalse(response.isSuccess())) {
                        // 전송 실패한 이벤트를 롤백한다.
                        saveFailedEvents(request);

                        // 사용자가 쌓아둔 이벤트를 다시 DB에 반영
                        while (true) {
                            JSONArray queueElement = (JSONArray) postponedEventsOf(EventHandler.this).poll();
                            if (queueElement == null) {
                                break;
                            }

                            getEventStore(EventHandler.this).insertEvents(queueElement);
                        }
                    }
                    getPostponedSendingFlag(EventHandler.this).set(false);
                }

            });
        }
    }

    /**
     * 이벤트를 전송해야하는 상태인지 판단한다.
     *
     * @param count the number of stored events
     * @param sendImmediately whether sending immediately or not
     * @return eventSending state
     */
    private boolean shouldSend(int count, boolean sendImmediately) {
        // Nothing is sent while the app is in the background, even when an immediate send is
        // requested; the events stay stored for a later flush.
        if (ObjectUtils.isFalse(Adbrix.getInstance().isInForeground())) {
            return false;
        }

        // 설정된 갯수보다 많이 들어왔을 경우 혹은 실시간 여부와 관련하여 전송해야 한다.
        if (count > 30) {
            logger.v("EventHandler", LogFormatter.concat(
                    "Sending because the number of events exceeded a certain amount. length: ",
                    count));
            return true;
        }

        if (sendImmediately) {
            logger.v("EventHandler", "Sending this event immediately.");
            return true;
        }

        return false;
    }

    /**
     * These static accessors let the anonymous callback reach private state through an explicit
     * EventHandler instance.
     */
    static public Logger loggerOf(final EventHandler target) {
        return target.logger;
    }

    static public boolean isSending(final EventHandler target) {
        return target.sending;
    }

    static public ConcurrentLinkedQueue postponedEventsOf(final EventHandler target) {
        return target.postponedEvents;
    }

    static public EventsDao getEventStore(final EventHandler target) {
        return target.eventStore;
    }

    static public AtomicBoolean getPostponedSendingFlag(final EventHandler target) {
        return target.postponedSending;
    }
}
