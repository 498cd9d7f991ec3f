/* Stand-in for the app's Volley fork: a parsed reply or an error, and the listeners that get them with the request code. */
package com.android.volley;

import java.util.Map;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response, int requestCode);

        /** The reply's headers, handed on before the reply itself. */
        default void onMapResponse(Map<String, String> headers, int requestCode) {
        }
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error, int requestCode);
    }

    public final T result;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
