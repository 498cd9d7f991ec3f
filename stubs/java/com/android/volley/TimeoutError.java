/* Stand-in for the app's Volley fork: a kind of request failure that the screens tell apart. */
package com.android.volley;

public class TimeoutError extends VolleyError {
    public TimeoutError() {
    }

    public TimeoutError(NetworkResponse response) {
        super(response);
    }

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
