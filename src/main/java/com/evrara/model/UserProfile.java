/*
 * Holds a user's name, mobile number, email, wallet balance and auth status, along with success
 * and message texts from the same reply.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;

public class UserProfile implements JsonModel {

    @SerializedName("first_name")
    public String  firstName;

    @SerializedName("last_name")
    public String  lastName;

    @SerializedName("mobile")
    public String  mobile;

    @SerializedName("email")
    public String  email;

    /**
     * A string, not a boolean, so success is checked by comparing text.
     */
    @SerializedName("success")
    public String  success;

    @SerializedName("message")
    public String  message;

    /**
     * The balance stays text; parse it before any arithmetic.
     */
    @SerializedName("wallet_balance")
    public String  walletBalance;

    /**
     * Boxed, so it has three states: true, false, and null when auth_status is missing;
     * Boolean.TRUE.equals(getAuthStatus()) tests it without risking an unboxing
     * NullPointerException.
     */
    @SerializedName("auth_status")
    public Boolean authStatus;

    public Boolean getAuthStatus() {
        return authStatus;
    }

    public String getEmail() {
        return email;
    }

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((UserProfile) another);
    }

    public int compareValue(UserProfile another) {
        return 0;
    }
}
