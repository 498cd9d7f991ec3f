/*
 * Holds a reply's boolean status and message, filled by Gson from the matching keys; compareTo
 * casts the argument and then ranks every instance equal.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;

public class BasicResponse implements JsonModel {

    @SerializedName("status")
    public boolean status;

    @SerializedName("message")
    public String  message;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((BasicResponse) another);
    }

    /**
     * A null argument passes the cast and still yields 0.
     */
    public int compareValue(BasicResponse another) {
        return 0;
    }
}
