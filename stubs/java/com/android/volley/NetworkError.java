/* Stand-in for the app's Volley fork: a kind of request failure that the screens tell apart. */
package com.android.volley;

public class NetworkError extends VolleyError {
    public NetworkError() {
    }

    public NetworkError(NetworkResponse response) {
        super(response);
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
