/*
 * Reads only the status key of a reply, as a string; Gson ignores every other key, and a missing
 * status leaves null.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;

public class StatusOnly implements JsonModel {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((StatusOnly) another);
    }

    public int compareValue(StatusOnly another) {
        return 0;
    }
}
