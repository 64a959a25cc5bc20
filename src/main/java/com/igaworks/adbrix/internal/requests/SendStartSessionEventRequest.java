/*
 * Session-start variant that builds the same common block but takes evts from
 * SessionStartEventParamProvider. Endpoint, method and prepare are inherited unchanged.
 */
package com.igaworks.adbrix.internal.requests;

import com.igaworks.adbrix.internal.body.RequestBody2;
import com.igaworks.adbrix.internal.event.TrackedEvent;
import com.igaworks.adbrix.internal.info.AppInfo;
import com.igaworks.adbrix.internal.info.DeviceInfo;
import com.igaworks.adbrix.internal.info.UserInfo;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.param.CommonPropertyProvider;
import com.igaworks.adbrix.internal.params.SessionStartEventParamProvider;
import com.igaworks.adbrix.internal.preference.Config;

import java.util.Date;

import org.json.JSONException;

public class SendStartSessionEventRequest extends SendSingleEventRequest {
    public SendStartSessionEventRequest(String tag, TrackedEvent trackedEvent, Config config, DeviceInfo deviceInfo, AppInfo appInfo, UserInfo userInfo) {
        super(tag, trackedEvent, config, deviceInfo, appInfo, userInfo);
    }

    @Override
    public void fillBody(Date date) {
        SafeJSONObject safeJSONObject = new SafeJSONObject();
        CommonPropertyProvider commonPropertyProvider = new CommonPropertyProvider(date, this.config, this.deviceInfo, this.userInfo);
        // sessionId must already be set through prepare or setSessionId, or the provider receives
        // null.
        SessionStartEventParamProvider sessionStartEventParamProvider = new SessionStartEventParamProvider(date, this.sessionId, this.trackedEvent, this.config, this.appInfo);
        try {
            safeJSONObject.put("common", commonPropertyProvider.getParams());
            safeJSONObject.put("evts", sessionStartEventParamProvider.getParams());
        } catch (JSONException e) {
            // On failure, the object with whatever was put so far still becomes the body.
            this.eventLogger.w("SendStartSessionEventRequest", e);
        }
        // Encryption is not requested here, unlike the postponed and DFN ID requests.
        this.body.setJson(safeJSONObject);
    }

    @Override
    public RequestBody2 getBody() {
        return this.body;
    }
}
