/*
 * Holds a generic reply made of a boolean "status" and a "message" string; because status is a
 * primitive, a reply without that key reads as false.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class StatusResponse implements JsonModel {

    @SerializedName("status")
    public boolean status;

    @SerializedName("message")
    public String message;

    public int compare(StatusResponse statusResponse) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((StatusResponse) o);
    }

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
