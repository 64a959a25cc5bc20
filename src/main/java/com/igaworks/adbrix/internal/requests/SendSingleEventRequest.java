/*
 * Base for requests that post one tracked event to the event endpoint. The body holds a common
 * block of device and user properties and an evts block from a provider that subclasses swap by
 * overriding fillBody. prepare assigns a session ID from the given time when none is set. fillBody
 * passes sessionId to the provider, so prepare or setSessionId should run before fillBody.
 */
package com.igaworks.adbrix.internal.requests;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.body.RequestBody2;
import com.igaworks.adbrix.internal.event.TrackedEvent;
import com.igaworks.adbrix.internal.http.HttpMethod;
import com.igaworks.adbrix.internal.info.AppInfo;
import com.igaworks.adbrix.internal.info.DeviceInfo;
import com.igaworks.adbrix.internal.info.UserInfo;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.param.CommonPropertyProvider;
import com.igaworks.adbrix.internal.param.EventParamProvider;
import com.igaworks.adbrix.internal.param.SessionEventParamProvider;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.util.DateUtils;
import com.igaworks.adbrix.internal.util.Endpoints;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;

public class SendSingleEventRequest extends ClientRequest {
    final DeviceInfo deviceInfo;
    final AppInfo appInfo;
    final TrackedEvent trackedEvent;
    final UserInfo userInfo;
    /**
     * Stays null until setSessionId or prepare assigns it.
     */
    String sessionId;
    final Logger eventLogger;

    public SendSingleEventRequest(String tag, TrackedEvent trackedEvent, Config config, DeviceInfo deviceInfo, AppInfo appInfo, UserInfo userInfo) {
        super(tag, config);
        this.trackedEvent = trackedEvent;
        this.deviceInfo = deviceInfo;
        // The same value super already stored.
        this.config = config;
        this.appInfo = appInfo;
        this.userInfo = userInfo;
        this.eventLogger = Adbrix.getInstance().getLogger();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String formatTimestamp(Date date) {
        return DateUtils.formatDate(date);
    }

    public void fillBody(Date date) {
        SafeJSONObject safeJSONObject = new SafeJSONObject();
        CommonPropertyProvider commonPropertyProvider = new CommonPropertyProvider(date, this.config, this.deviceInfo, this.userInfo);
        // Typed as EventParamProvider so subclasses differ only in which provider supplies evts.
        EventParamProvider sessionEventParamProvider = new SessionEventParamProvider(date, this.sessionId, this.trackedEvent, this.config, this.appInfo);
        try {
            safeJSONObject.put("common", commonPropertyProvider.getParams());
            safeJSONObject.put("evts", sessionEventParamProvider.getParams());
        } catch (JSONException e) {
            // A partial object from a failed put is still installed below.
            this.eventLogger.w("SendSingleEventRequest", e);
        }
        // Replaces the base empty object; no encryption flag is set here.
        this.body.setJson(safeJSONObject);
    }

    public void prepare(Date date) {
        // An existing ID is kept, so repeated prepare calls with later dates leave it unchanged.
        if (ObjectChecker.isNullOrEmpty(this.sessionId)) {
            this.sessionId = formatTimestamp(date);
        }
    }

    @Override
    public RequestBody2 getBody() {
        return this.body;
    }

    @Override
    public Map getHeaders() {
        return this.headers;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return Endpoints.getEventUrl();
    }
}
