/*
 * Sends HTTP requests with HttpURLConnection on the TaskExecutor. send runs a single attempt.
 * sendWithRetries queues the request again after each non-success status, until maxRetries
 * attempts have run. Each task opens a connection with the client's timeouts, applies headers,
 * writes the optional body, reads the response and disconnects. Outcomes reach the
 * ResponseCallback as a BaseResponse, and exceptions become error responses from BaseClient
 * instead of being thrown. The listener, when set, hears of each response a task delivers to the
 * callback, but not of validation errors or the retry-exhausted error.
 */
package com.igaworks.adbrix.internal.http;

import android.net.TrafficStats;

import com.igaworks.adbrix.internal.body.RequestBody2;
import com.igaworks.adbrix.internal.core.callback.NetworkRequestListener;
import com.igaworks.adbrix.internal.core.request.Request;
import com.igaworks.adbrix.internal.executor.ExecutorTask;
import com.igaworks.adbrix.internal.executor.TaskExecutor;
import com.igaworks.adbrix.internal.net.UrlConnectionFactory;
import com.igaworks.adbrix.internal.requests.ClientRequest;
import com.igaworks.adbrix.internal.response.BaseResponse;
import com.igaworks.adbrix.internal.util.CursorUtils;
import com.igaworks.adbrix.internal.util.ObjectChecker;
import com.igaworks.adbrix.throwables.InvalidParameterException;
import com.igaworks.adbrix.throwables.NetworkErrorException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpV1Client extends BaseClient {

    public HttpV1Client(TaskExecutor executor, NetworkRequestListener listener) {
        super(executor, listener);
    }

    @Override
    public void sendWithRetries(ClientRequest request, ResponseCallback callback) {
        // Starts the chain at count 0, so the first attempt runs with no delay.
        sendWithRetry(request, callback, 0);
    }

    @Override
    public void send(ClientRequest request, ResponseCallback callback) {
        String advice;

        // Without a callback there is nowhere to report, so the request is dropped after logging.
        if (ObjectChecker.isNull(callback)) {
            logger.e("HttpV1Client", "callback is null");
            return;
        }

        if (ObjectChecker.isNull(request)) {
            advice = "request is null";
            // The request is null here, so createErrorResponse leaves the URL and trace id null.
            callback.onResponse(request, createErrorResponse(-1, new NullPointerException(), advice, request));
            return;
        }

        if (ObjectChecker.isEmpty(request.getUrl())) {
            advice = "url is null or empty";
            callback.onResponse(request, createErrorResponse(-1, new InvalidParameterException(), advice, request));
            return;
        }

        // Validation runs on the caller's thread, and the network work runs later on the executor.
        executor.execute(new ExecutorTask(new SendTask(request, callback)));
    }

    /**
     * Validates the request, then schedules attempt number retryCount. Once retryCount reaches
     * maxRetries, an error response goes to the callback instead. With the default of 3, attempts
     * run at counts 0, 1 and 2, and the call with count 3 reports failure.
     */
    private void sendWithRetry(ClientRequest request, ResponseCallback callback, int retryCount) {
        String advice;

        if (ObjectChecker.isNull(callback)) {
            logger.e("HttpV1Client", "callback is null");
            return;
        }

        if (ObjectChecker.isNull(request)) {
            advice = "request is null";
            callback.onResponse(request, createErrorResponse(-1, new NullPointerException(), advice, request));
            return;
        }

        if (ObjectChecker.isEmpty(request.getUrl())) {
            advice = "url is null or empty";
            callback.onResponse(request, createErrorResponse(-1, new InvalidParameterException(), advice, request));
            return;
        }

        long delay = retryCount == 0 ? 0 : retryDelay;
        // This check comes after validation, so a bad request is reported as invalid rather than
        // exhausted. With maxRetries 0, nothing is ever sent.
        if (retryCount >= maxRetries) {
            callback.onResponse(request, createErrorResponse(-1, new NetworkErrorException(), "The request was retried but was not successful.", request));
            return;
        }

        executor.executeDelayed(new ExecutorTask(new RetryTask(request, callback, retryCount)), delay);
    }

    /**
     * Returns a configured connection that is not yet connected. These setters must run before any
     * I/O, because HttpURLConnection rejects method changes once connected.
     */
    private HttpURLConnection openConnection(Request request) throws IOException {
        UrlConnectionFactory factory = new UrlConnectionFactory(request.getUrl());
        HttpURLConnection connection = factory.createConnection();
        // A chunk length of 0 lets HttpURLConnection choose its default chunk size, so the body
        // streams out without being buffered to compute a Content-Length.
        connection.setChunkedStreamingMode(0);
        connection.setReadTimeout(readTimeout);
        connection.setConnectTimeout(connectTimeout);
        connection.setRequestMethod(request.getMethod().name());

        // Tags this thread's socket traffic with its thread id, cast to int, so TrafficStats can
        // attribute it.
        TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());

        return connection;
    }

    /**
     * Copies each header as a request property; a null map means no headers are set.
     */
    private void applyHeaders(HttpURLConnection connection, Request request) {
        if (ObjectChecker.isNotNull(request.getHeaders())) {
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Writes the body as UTF-8 text only when both the body and its content are non-null;
     * otherwise no output stream is opened.
     */
    private void writeBody(HttpURLConnection connection, RequestBody2 requestBody) throws IOException {
        if (ObjectChecker.isNull(requestBody)) return;
        if (ObjectChecker.isNull(requestBody.getContent())) return;
        connection.setDoInput(true);

        // This must come before getOutputStream, which throws when output is disabled.
        connection.setDoOutput(true);
        OutputStream outputStream = connection.getOutputStream();
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
        bufferedWriter.write(requestBody.asString());
        bufferedWriter.flush();

        // Closing the writer chain ends the request body before readResponse asks for the reply.
        CursorUtils.closeQuietly(bufferedWriter);
        CursorUtils.closeQuietly(outputStreamWriter);
        CursorUtils.closeQuietly(outputStream);
    }

    /**
     * Reads the whole body into a string and pairs it with the status code. An HTTP error status
     * makes getInputStream throw, so the error stream supplies the body instead.
     */
    private BaseResponse readResponse(Request request, HttpURLConnection connection) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            logger.d("HttpV1Client", "Failed to get the inputStream for the connection, so use an ErrorStream.");
        }

        if (ObjectChecker.isNull(inputStream)) {
            try {
                inputStream = connection.getErrorStream();
            } catch (Exception e) {
                logger.d("HttpV1Client", "Failed to get the errorStream for the connection");
            }
        }

        // When neither stream could be obtained, the body stays an empty string.
        StringBuilder stringBuilder = new StringBuilder();

        if (ObjectChecker.isNotNull(inputStream)) {
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                // No charset is given, so the platform default decodes the bytes.
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                // readLine drops line terminators, so a multi-line body is joined: "a\nb" becomes
                // "ab".
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } finally {
                CursorUtils.closeQuietly(bufferedReader);
                CursorUtils.closeQuietly(inputStreamReader);
                CursorUtils.closeQuietly(inputStream);
            }
        }
        int resultCode;
        try {
            // The status is read after the body, and a failure here yields -1 instead of an
            // exception.
            resultCode = connection.getResponseCode();
        } catch (Exception e) {
            logger.w("HttpV1Client", e);
            resultCode = -1;
        }
        return new BaseResponse(resultCode, request.getUrl(), stringBuilder.toString(), request.getTraceId());
    }

    /**
     * One attempt in a retry chain. Success ends the chain, any other status schedules the next
     * attempt, and an exception ends the chain at once.
     */
    public class RetryTask implements Runnable {
        private final ClientRequest request;
        private final RequestBody2 body;
        private final ResponseCallback callback;
        private int retryCount;

        public RetryTask(ClientRequest request, ResponseCallback callback, int retryCount) {
            this.request = request;
            // Each retry builds a new task, so the body is read from the request again for every
            // attempt.
            this.body = request.getBody();
            this.callback = callback;
            this.retryCount = retryCount;
        }

        @Override
        public void run() {
            BaseResponse response;
            HttpURLConnection connection = null;
            // Stays -1 unless a response was read before the exception, and then becomes the error
            // response's status.
            int resultCode = -1;

            try {
                connection = openConnection(request);
                applyHeaders(connection, request);
                writeBody(connection, body);

                logger.d("HttpV1Client", request.toString());
                response = readResponse(request, connection);
                resultCode = response.getStatusCode();
                // Decides whether to retry. A failed status goes to neither the listener nor the
                // callback, only to the next attempt.
                if (response.isSuccess() ) {
                    logger.d("HttpV1Client", response.describe(request));
                    if (ObjectChecker.isNotNull(listener)) {
                        listener.onRequestFinished(request, response);
                    }
                    callback.onResponse(request, response);
                } else {
                    logger.d("HttpV1Client", response.describeAttempt(request, retryCount));
                    sendWithRetry(request, callback, retryCount + 1);
                }
            } catch (SocketTimeoutException socketTimeoutException) {
                response = createResponseFromThrowable(socketTimeoutException, request);
                logger.w("HttpV1Client", response.toString());
                if (ObjectChecker.isNotNull(listener)) {
                    listener.onRequestFinished(request, response);
                }
                callback.onResponse(request, response);
            } catch (Exception e) {
                response = createErrorResponse(resultCode, e, null, request);
                logger.w("HttpV1Client", response.toString());
                if (ObjectChecker.isNotNull(listener)) {
                    listener.onRequestFinished(request, response);
                }
                callback.onResponse(request, response);
            } finally {
                // The connection is null when openConnection threw, so disconnect is skipped.
                if (ObjectChecker.isNotNull(connection)) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * A single attempt that delivers whatever status comes back, with no retry.
     */
    public class SendTask implements Runnable {
        private final ClientRequest request;
        private final RequestBody2 body;
        private final ResponseCallback callback;

        public SendTask(ClientRequest request, ResponseCallback callback) {
            this.request = request;
            this.body = request.getBody();
            this.callback = callback;
        }

        @Override
        public void run() {
            BaseResponse response;
            HttpURLConnection connection = null;
            // Stays -1 unless a response was read, and then becomes the error response's status.
            int resultCode = -1;

            try {
                connection = openConnection(request);
                applyHeaders(connection, request);
                writeBody(connection, body);

                logger.d("HttpV1Client", request.toString());
                response = readResponse(request, connection);
                resultCode = response.getStatusCode();
                logger.d("HttpV1Client", response.describe(request));
                if (ObjectChecker.isNotNull(listener)) {
                    listener.onRequestFinished(request, response);
                }
                callback.onResponse(request, response);
            } catch (SocketTimeoutException socketTimeoutException) {
                response = createResponseFromThrowable(socketTimeoutException, request);
                logger.w("HttpV1Client", response.toString());
                if (ObjectChecker.isNotNull(listener)) {
                    listener.onRequestFinished(request, response);
                }
                callback.onResponse(request, response);
            } catch (Exception e) {
                response = createErrorResponse(resultCode, e, null, request);
                logger.w("HttpV1Client", response.toString());
                if (ObjectChecker.isNotNull(listener)) {
                    listener.onRequestFinished(request, response);
                }
                callback.onResponse(request, response);
            } finally {
                if (ObjectChecker.isNotNull(connection)) {
                    connection.disconnect();
                }
            }
        }
    }
}
