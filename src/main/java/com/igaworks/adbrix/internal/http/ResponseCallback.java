/*
 * Receives each request's outcome, including locally built error responses.
 */
package com.igaworks.adbrix.internal.http;

import com.igaworks.adbrix.internal.requests.ClientRequest;
import com.igaworks.adbrix.internal.response.BaseResponse;

public interface ResponseCallback {
    void onResponse(ClientRequest request, BaseResponse response);
}
