/*
 * Decodes a reply with a "message" string and a "status" string. Both are public fields with
 * matching getters, and either one is null when it is absent from the JSON.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class StatusResponse2 implements JsonModel {
    @SerializedName("message") public String message;
    @SerializedName("status") public String status;

    public int compareTo(StatusResponse2 other) {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((StatusResponse2) o);
    }
}
