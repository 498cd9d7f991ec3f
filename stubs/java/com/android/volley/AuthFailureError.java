/* Stand-in for the app's Volley fork: a kind of request failure that the screens tell apart. */
package com.android.volley;

public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }

    public AuthFailureError(Throwable cause) {
        super(cause);
    }
}
