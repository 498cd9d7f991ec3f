/*
 * Stand-in for the app's Volley fork (no registry serves it): a request that carries a request
 * code, which its listeners receive. RequestQueue runs it over HttpURLConnection.
 */
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

    /**
     * Volley also defines PUT, DELETE and other methods, while RequestQueue here sends every
     * method other than POST as a GET with no body.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    protected final int requestCode;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private boolean shouldCache = true;

    public Request(int method, String url, Response.ErrorListener errorListener, int requestCode) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
        this.requestCode = requestCode;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    protected Map<String, String> getParams() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** The params, form-encoded in UTF-8; null when there are none. */
    public byte[] getBody() {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as an empty string here, whereas Volley fails on a null key
                // or value in the params.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            return body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error, requestCode);
        }
    }
}
