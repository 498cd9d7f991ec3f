/*
 * Decodes a short status reply: the JSON "status" key becomes the boolean success, and "msg"
 * becomes message. A separate "error" key is read on its own, so success and error can both be
 * true or both be false.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class StatusResponse5 implements JsonModel {

    @SerializedName("status")
    public boolean success;

    @SerializedName("msg")
    public String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int compareTo(Object another) {
        // Any argument that is not a StatusResponse5 throws ClassCastException. Otherwise the
        // result is always 0.
        StatusResponse5 o = (StatusResponse5) another;
        return compareWith(o);
    }

    public int compareWith(StatusResponse5 o) {
        int result = 0;

        return result;
    }

    /**
     * True when the reply's "error" flag is set; a missing key reads as false.
     */
    @SerializedName("error")
    public boolean error;

    public boolean isError() {
        return error;
    }
}
