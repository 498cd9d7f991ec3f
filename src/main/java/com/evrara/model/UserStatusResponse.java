/*
 * Reads a user_status string and a msg message from a reply; Gson ignores other keys, and missing
 * ones leave null.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;

public class UserStatusResponse implements JsonModel {

    @SerializedName("user_status")
    public String userStatus;

    @SerializedName("msg")
    public String message;

    public String getMessage() {
        return message;
    }

    public String getUserStatus() {
        return userStatus;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((UserStatusResponse) another);
    }

    /**
     * Every instance ties, so sorting them never changes their order.
     */
    public int compareValue(UserStatusResponse another) {
        return 0;
    }
}
