/*
 * Posts events held by an EventHandler in one encrypted request to the event endpoint. The common
 * block comes from CommonPropertyProvider and evts from PostponedEventParamProvider. send records
 * a timestamp, builds the body and then signs it with auth headers, all from one Date, and each
 * call to send replaces the body and rewrites those headers.
 */
package com.igaworks.adbrix.internal.requests;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.body.RequestBody2;
import com.igaworks.adbrix.internal.event.EventHandler;
import com.igaworks.adbrix.internal.http.HttpMethod;
import com.igaworks.adbrix.internal.info.DeviceInfo;
import com.igaworks.adbrix.internal.info.UserInfo;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.param.CommonPropertyProvider;
import com.igaworks.adbrix.internal.params.PostponedEventParamProvider;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.util.DateUtils;
import com.igaworks.adbrix.internal.util.Endpoints;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;

public class SendPostponedEventRequest extends ClientRequest {

    private final UserInfo userInfo;

    private final DeviceInfo deviceInfo;

    private final EventHandler eventHandler;

    /**
     * Obtained from the same Adbrix.getInstance().getLogger() call as the inherited logger.
     */
    private final Logger eventLogger;

    /**
     * Assigned by send from DateUtils.formatDate of the given Date.
     */
    private String timestamp;

    public SendPostponedEventRequest(String tag, EventHandler eventHandler, Config config, DeviceInfo deviceInfo, UserInfo userInfo) {
        super(tag, config);
        this.deviceInfo = deviceInfo;
        this.eventHandler = eventHandler;
        this.userInfo = userInfo;
        this.eventLogger = Adbrix.getInstance().getLogger();
    }

    private String formatTimestamp(Date date) {
        return DateUtils.formatDate(date);
    }

    private void buildBody(Date date) {
        SafeJSONObject safeJSONObject = new SafeJSONObject();
        CommonPropertyProvider commonPropertyProvider = new CommonPropertyProvider(date, this.config, this.deviceInfo, this.userInfo);
        // Unlike the common block, the events provider gets no Date, only the event handler and
        // config.
        PostponedEventParamProvider postponedEventParamProvider = new PostponedEventParamProvider(this.eventHandler, this.config);
        try {
            safeJSONObject.put("common", commonPropertyProvider.getParams());
            safeJSONObject.put("evts", postponedEventParamProvider.getParams());
        } catch (JSONException e) {
            // On failure, whatever was put so far is still set as the body and marked encrypted.
            this.eventLogger.w("SendPostponedEventRequest", e);
        }
        this.body.setJson(safeJSONObject);
        this.body.setEncrypted(true);
    }

    public void send(Date date) {
        this.timestamp = formatTimestamp(date);
        buildBody(date);
        // Runs after buildBody so the checksum hashes the finished body.
        addAuthHeaders(date);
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
