/* Stand-in for the app's Volley fork: how long a request waits and how often it is tried again. */
package com.android.volley;

public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();

    /** Prepares the next try, or throws the error when no try is left. */
    void retry(VolleyError error) throws VolleyError;
}
