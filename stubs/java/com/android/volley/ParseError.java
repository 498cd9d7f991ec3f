/* Stand-in for the app's Volley fork: a kind of request failure that the screens tell apart. */
package com.android.volley;

public class ParseError extends VolleyError {
    public ParseError() {
    }

    public ParseError(NetworkResponse response) {
        super(response);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
