/*
 * Decodes a plain reply of a status string and a message into private fields, read through
 * getters. compareTo casts to this type and always returns 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class SimpleResponse implements JsonModel {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((SimpleResponse)obj);
    }

    public int compareWith(SimpleResponse obj) {
        return 0;
    }
}
