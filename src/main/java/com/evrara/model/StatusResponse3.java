/*
 * Holds a nullable Boolean status, a message from msg and an error flag; all instances compare
 * equal.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;

public class StatusResponse3 implements JsonModel {

    /**
     * Boxed, so an absent status is null, and comparing it with == true or unboxing it then throws
     * NullPointerException.
     */
    @SerializedName("status")
    public Boolean status;

    @SerializedName("msg")
    public String message;

    public String getMessage() {
        return message;
    }

    public Boolean getStatus() {
        return status;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((StatusResponse3) another);
    }

    public int compareValue(StatusResponse3 another) {
        return 0;
    }

    // TWS_2021 replies flag a failure with "error"; a missing key reads as false.
    @SerializedName("error")
    public boolean error;

    public boolean isError() {
        return error;
    }
}
