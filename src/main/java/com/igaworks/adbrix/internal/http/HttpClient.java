/*
 * Contract for clients that send ClientRequests asynchronously and report through a
 * ResponseCallback; the defaults seed BaseClient's timeouts, retries and retry delay.
 */
package com.igaworks.adbrix.internal.http;

import com.igaworks.adbrix.internal.requests.ClientRequest;
import com.igaworks.adbrix.internal.util.NumberUtils;

public interface HttpClient {
    int DEFAULT_TIMEOUT = (int) NumberUtils.secondsToMillis(5);
    int DEFAULT_RETRIES = 3;
    int DEFAULT_RETRY_DELAY = (int) NumberUtils.secondsToMillis(3);

    void setConnectTimeout(int timeout);
    void send(ClientRequest request, ResponseCallback callback);
    void setReadTimeout(int timeout);
    void sendWithRetries(ClientRequest request, ResponseCallback callback);
}
