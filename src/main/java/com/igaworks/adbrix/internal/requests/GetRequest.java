/*
 * GET request to its configured endpoint that sets neither body nor headers itself, so both stay
 * empty unless addAuthHeaders or body changes are made by a caller.
 */
package com.igaworks.adbrix.internal.requests;

import com.igaworks.adbrix.internal.body.RequestBody2;
import com.igaworks.adbrix.internal.http.HttpMethod;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.util.Endpoints;

import java.util.Map;

public class GetRequest extends ClientRequest {
    public GetRequest(String tag, Config config) {
        super(tag, config);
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
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return Endpoints.getGetRequestUrl();
    }
}
