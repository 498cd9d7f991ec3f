/*
 * Maps a reply with a boolean "status" and a "message" string for Gson, read back through plain
 * getters.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class BooleanStatusResponse implements JsonModel {

    /**
     * Primitive boolean, so an absent "status" reads as false.
     */
    @SerializedName("status")
    public boolean status;

    @SerializedName("message")
    public String message;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Every pair of replies compares equal.
     */
    public int compareTo(BooleanStatusResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((BooleanStatusResponse) o);
    }
}
