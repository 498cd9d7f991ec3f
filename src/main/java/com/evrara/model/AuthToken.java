/*
 * Wraps one token string, set by the constructor; no method changes it afterwards.
 */
package com.evrara.model;

public class AuthToken {

    private String token;

    public AuthToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
