/*
 * Prepares an encrypted POST to the DFN ID endpoint whose body carries identity, device info and a
 * request timestamp taken from CommonPropertyProvider. send only prepares state: it builds the
 * body and then adds auth headers for the same Date. Because of that order, the checksum covers
 * the finished body and request_datetime matches abx-auth-time.
 */
package com.igaworks.adbrix.internal.requests;

import com.igaworks.adbrix.internal.body.RequestBody2;
import com.igaworks.adbrix.internal.http.HttpMethod;
import com.igaworks.adbrix.internal.info.DeviceInfo;
import com.igaworks.adbrix.internal.info.UserInfo;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.param.CommonPropertyProvider;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.util.DateUtils;
import com.igaworks.adbrix.internal.util.Endpoints;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;

public class GetDfnIdRequest extends ClientRequest {

    private final UserInfo userInfo;

    private final DeviceInfo deviceInfo;

    public GetDfnIdRequest(String tag, Config config, UserInfo userInfo, DeviceInfo deviceInfo) {
        super(tag, config);
        this.userInfo = userInfo;
        this.deviceInfo = deviceInfo;
    }

    private void buildBody(Date date) {
        SafeJSONObject safeJSONObject = new SafeJSONObject();
        CommonPropertyProvider commonPropertyProvider = new CommonPropertyProvider(date, this.config, this.deviceInfo, this.userInfo);
        // Same pattern as the abx-auth-time header, and taken from the same Date.
        String requestDatetime = DateUtils.getFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(date);
        try {
            safeJSONObject.put("identity", commonPropertyProvider.getIdentity());
            safeJSONObject.put("device_info", commonPropertyProvider.getDeviceInfo());
            safeJSONObject.put("request_datetime", requestDatetime);
        } catch (JSONException e) {
            this.logger.w("GetDfnIdRequest", e);
        }
        // Replaces the empty object the base constructor installed.
        this.body.setJson(safeJSONObject);
        this.body.setEncrypted(true);
    }

    public void send(Date date) {
        buildBody(date);
        // Must follow buildBody, since the checksum hashes the body JSON.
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
        return Endpoints.getDfnIdUrl();
    }
}
