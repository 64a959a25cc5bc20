/*
 * Produces a one-element JSONArray describing a single tracked event. getEventJson combines
 * last-known ids from Config, the event's group, name and params, the event time, the log id, and
 * the session values that subclasses supply through the three abstract methods. getParams wraps
 * the result in a new SafeJSONArray.
 */
package com.igaworks.adbrix.internal.param;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.event.TrackedEvent;
import com.igaworks.adbrix.internal.json.SafeJSONArray;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.preference.ConfigKey;
import com.igaworks.adbrix.internal.provider.ParamProvider;
import com.igaworks.adbrix.internal.provider.SessionInfoProvider;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.util.DateUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventParamProvider implements ParamProvider {
    final TrackedEvent trackedEvent;
    final Config preference;
    private final Date date;
    private final String logId;
    private final SessionInfoProvider sessionInfo;
    private final Logger logger;


    public EventParamProvider(Date date, String logId, TrackedEvent trackedEvent, Config preference, SessionInfoProvider sessionInfo) {
        this.date = date;
        this.logId = logId;
        this.trackedEvent = trackedEvent;
        this.preference = preference;
        this.sessionInfo = sessionInfo;

        this.logger = Adbrix.getInstance().getLogger();
    }

    /**
     * Subclasses decide which stored session id and which interval and length values go into the
     * event; getEventJson calls each of them once per build.
     */
    public abstract String getSessionId();
    public abstract long getSessionInterval();
    public abstract long getSessionLength();


    /**
     * Builds a new object on each call. The event time is the date given at construction, not the
     * current time, and the preference ids default to null when unset.
     */
    public JSONObject getEventJson() {


        SafeJSONObject eventJSON = new SafeJSONObject();

        String dateString = DateUtils.getDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(date);

        try {

            eventJSON.put("last_firstopen_id", preference.getString(ConfigKey.STRING_LAST_FIRST_OPEN_ID.getValue(), null));
            eventJSON.put("last_deeplink_id", preference.getString(ConfigKey.STRING_LAST_DEEPLINK_ID.getValue(), null));
            eventJSON.put("last_open_id", preference.getString(ConfigKey.STRING_LAST_OPEN_ID.getValue(), null));
            eventJSON.put("prev_id", preference.getString(ConfigKey.STRING_PREV_ID.getValue(), null));
            eventJSON.put("event_datetime", dateString);
            eventJSON.put("group", trackedEvent.getGroup());
            eventJSON.put("event_name", trackedEvent.getEventName());
            eventJSON.put("param", trackedEvent.getParams());
            eventJSON.put("session_interval", getSessionInterval());
            eventJSON.put("session_length", getSessionLength());
            eventJSON.put("log_id", logId);
            eventJSON.put("session_id", getSessionId());
            // location and user_snapshot_id are passed null, and user_properties and ci get a new
            // empty JSONObject on each call.
            eventJSON.put("location", null);
            eventJSON.put("user_snapshot_id", null);
            eventJSON.put("user_properties", new JSONObject());
            eventJSON.put("ci", new JSONObject());

        } catch (JSONException e) {
            logger.w("EvtsPropertyProvider", e);
        }

        return eventJSON;
    }

    /**
     * Each call builds a fresh array and event object, so callers never share a returned array.
     */
    @Override
    public JSONArray getParams() {

        JSONArray evtsJSONArray = new SafeJSONArray();

        evtsJSONArray.put(getEventJson());

        return evtsJSONArray;
    }




}
