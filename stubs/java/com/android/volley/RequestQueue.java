/*
 * Stand-in for the app's Volley fork: runs each request on a worker thread over HttpURLConnection
 * and hands the parsed reply, or the error, to the request on the main looper.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService workers = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "volley-worker");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * No cache is consulted: every request goes to the network, unlike Volley's queue, which first
     * looks in its cache for requests that should be cached.
     */
    public <T> Request<T> add(final Request<T> request) {
        workers.execute(() -> {
            Response<T> response;
            try {
                response = request.parseNetworkResponse(perform(request));
            } catch (VolleyError error) {
                response = Response.error(error);
            } catch (RuntimeException e) {
                response = Response.error(new VolleyError(e));
            }
            final Response<T> result = response;
            mainHandler.post(() -> {
                if (result.isSuccess()) {
                    request.deliverResponse(result.result);
                } else {
                    request.deliverError(result.error);
                }
            });
        });
        return request;
    }

    private static NetworkResponse perform(Request<?> request) throws VolleyError {
        while (true) {
            try {
                return execute(request);
            } catch (SocketTimeoutException e) {
                // Only a socket timeout reaches the retry policy, while Volley's network also
                // retries 401 and 403 replies through it; here those fail at once.
                request.getRetryPolicy().retry(new TimeoutError(e));
            } catch (UnknownHostException | ConnectException e) {
                throw new NoConnectionError(e);
            } catch (IOException e) {
                // Volley reports a failure with no HTTP reply as NoConnectionError, while here any
                // I/O failure other than the ones above becomes NetworkError.
                throw new NetworkError(e);
            }
        }
    }

    private static NetworkResponse execute(Request<?> request) throws IOException, VolleyError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        int timeout = request.getRetryPolicy().getCurrentTimeout();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(request.shouldCache());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        if (request.getMethod() == Request.Method.POST) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            try (OutputStream out = connection.getOutputStream()) {
                if (body != null) {
                    out.write(body);
                }
            }
        }
        try {
            int status = connection.getResponseCode();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), String.join(",", header.getValue()));
                }
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(data);
                }
            }
            NetworkResponse response = new NetworkResponse(status, data.toByteArray(), headers);
            if (status == 401 || status == 403) {
                throw new AuthFailureError(response);
            }
            if (status >= 400) {
                throw new ServerError(response);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
