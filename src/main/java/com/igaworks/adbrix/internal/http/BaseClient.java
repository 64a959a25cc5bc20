/*
 * Shared state and error-response builders for HTTP clients. The constructor seeds the timeouts,
 * retry limit and retry delay from the HttpClient defaults, and subclasses read these fields and
 * the listener when they send. Failures become a BaseResponse whose body is a small JSON object
 * with code and message, so callers get errors the same way they get server replies.
 */
package com.igaworks.adbrix.internal.http;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.core.callback.NetworkRequestListener;
import com.igaworks.adbrix.internal.core.request.Request;
import com.igaworks.adbrix.internal.error.ThrowableFormatter;
import com.igaworks.adbrix.internal.executor.TaskExecutor;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.response.BaseResponse;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import org.json.JSONException;

public abstract class BaseClient implements HttpClient {
    /**
     * Subclasses call this after a request finishes; it may be null, so each call site checks it
     * first.
     */
    NetworkRequestListener listener;
    TaskExecutor executor;
    Logger logger = Adbrix.getInstance().getLogger();
    int maxRetries;
    int connectTimeout;
    int readTimeout;
    /**
     * Delay handed to the executor before each retry; subclasses run the first attempt without it.
     */
    long retryDelay;


    public BaseClient(TaskExecutor executor, NetworkRequestListener listener) {
        this.executor = executor;
        connectTimeout = readTimeout = HttpClient.DEFAULT_TIMEOUT;
        maxRetries = HttpClient.DEFAULT_RETRIES;
        retryDelay = HttpClient.DEFAULT_RETRY_DELAY;
        this.listener = listener;
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Builds an error response with status resultCode. The request may be null, which leaves the
     * URL and trace id null. A non-empty advice is used as the message as is; otherwise the
     * message comes from e, so e must be non-null in that case. Example: -1 with advice "request
     * is null" gives a body with code -1 and that message.
     */
    public BaseResponse createErrorResponse(int resultCode, Exception e, String advice, Request request) {
        String requestUrl = null;
        String traceId = null;
        String message;

        if (ObjectChecker.isNotNull(request)) {
            requestUrl = request.getUrl();
            traceId = request.getTraceId();
        }

        SafeJSONObject body = new SafeJSONObject();
        try {
            body.put("code", resultCode);

            if ( ObjectChecker.isNotEmpty(advice) ) {
                body.put("message", advice);
            } else {
                // Debug mode uses ThrowableFormatter's output and falls back to e.toString() when
                // that output is empty.
                if(logger.isDebugMode()) {
                    message = ThrowableFormatter.format(e);
                    body.put("message", !ObjectChecker.isNotEmpty(message) ? e.toString() : message);
                } else {
                    message = e.toString();
                    body.put("message", message);
                }
            }
        } catch (JSONException jsonException) {
            logger.w("BaseClient", jsonException);
        }
        return new BaseResponse(resultCode, requestUrl, body.toString(), traceId);
    }

    /**
     * Maps a throwable to a response using its deepest cause. The request must not be null,
     * because its URL and trace id are read first.
     */
    public BaseResponse createResponseFromThrowable(Throwable e, Request request) {
        String advice;
        String requestUrl = request.getUrl();
        String traceId = request.getTraceId();
        // Walks to the root cause, so an IOException wrapping a SocketTimeoutException with
        // message "Read timed out" ends on the timeout.
        while (e.getCause() != null) {
            e = e.getCause();
        }

        String message = e.getMessage();
        SafeJSONObject bodyJson = new SafeJSONObject();

        // Body fields are added only when the root message is empty, so a message such as "Read
        // timed out" leaves the body with no fields.
        if(ObjectChecker.isEmpty(message)){
            try {
                bodyJson.put("code", -1);
                if(ObjectChecker.isNull(ObjectChecker.isEmpty(message))) {
                    bodyJson.put("message", message);
                } else {
                    if(logger.isDebugMode()) {
                        advice = ThrowableFormatter.format(e);
                        bodyJson.put("message", !ObjectChecker.isNotEmpty(advice) ? e.toString() : advice);
                    } else {
                        advice = e.toString();
                        bodyJson.put("message", advice);
                    }
                }
            } catch (JSONException jsonException) {
                logger.w("BaseClient", jsonException);
            }
        }


        BaseResponse response;
        // A read timeout is reported with status 200
        switch (message == null ? "" : message) {
            case "Read timed out":
                response = new BaseResponse(200, requestUrl, bodyJson.toString(), traceId);
                break;
            default:
                response = new BaseResponse(-1, requestUrl, bodyJson.toString(), traceId);
                break;
        }
        return response;
    }
}
