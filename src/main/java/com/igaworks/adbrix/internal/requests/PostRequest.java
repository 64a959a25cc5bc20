/*
 * Single-event request sent to a separate POST endpoint. prepare assigns the session ID through
 * the parent and then adds auth headers. getBody marks the body encrypted on every read.
 */
package com.igaworks.adbrix.internal.requests;

import com.igaworks.adbrix.internal.body.RequestBody2;
import com.igaworks.adbrix.internal.event.TrackedEvent;
import com.igaworks.adbrix.internal.http.HttpMethod;
import com.igaworks.adbrix.internal.info.AppInfo;
import com.igaworks.adbrix.internal.info.DeviceInfo;
import com.igaworks.adbrix.internal.info.UserInfo;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.util.Endpoints;

import java.util.Date;
import java.util.Map;

public class PostRequest extends SendSingleEventRequest {
    public PostRequest(String tag, TrackedEvent trackedEvent, Config config, DeviceInfo deviceInfo, AppInfo appInfo, UserInfo userInfo) {
        super(tag, trackedEvent, config, deviceInfo, appInfo, userInfo);
    }

    @Override
    public void prepare(Date date) {
        // The parent only assigns a missing session ID and does not call fillBody, so the checksum
        // covers the body as it stands when prepare runs.
        super.prepare(date);
        addAuthHeaders(date);
    }

    @Override
    public RequestBody2 getBody() {
        // Also runs during the getBody call inside addAuthHeaders, so the flag is set before the
        // checksum is taken.
        this.body.setEncrypted(true);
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
        return Endpoints.getPostRequestUrl();
    }
}
