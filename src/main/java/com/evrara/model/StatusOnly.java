package com.evrara.model;

import com.google.gson.annotations.SerializedName;

/**
 * Response carrying only a private string status.
 */
public class StatusOnly implements com.android.volley.a.d {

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
        // Always 0.
        return 0;
    }
}
