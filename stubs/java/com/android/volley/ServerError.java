/* Stand-in for the app's Volley fork: a kind of request failure that the screens tell apart. */
package com.android.volley;

public class ServerError extends VolleyError {
    public ServerError() {
    }

    public ServerError(NetworkResponse response) {
        super(response);
    }

    public ServerError(Throwable cause) {
        super(cause);
    }
}
