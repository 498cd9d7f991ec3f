/*
 * Maps a reply with a single boolean "status", read through getStatus; the class is also
 * Serializable.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class StatusFlagResponse implements JsonModel, Serializable {

    /**
     * Primitive, so a missing key reads as false.
     */
    @SerializedName("status")
    public boolean status;

    public boolean getStatus() {
        return status;
    }

    public int compareTo(StatusFlagResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((StatusFlagResponse) o);
    }
}
