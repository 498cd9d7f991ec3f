/*
 * Carries "status" and "msg" from a reply as strings, both public and also offered through
 * getters; compareTo returns 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class StringStatusResponse implements JsonModel {

    /**
     * A string, so any check on it compares text.
     */
    @SerializedName("status")
    public String status;

    @SerializedName("msg")
    public String msg;

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public int compareTo(StringStatusResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((StringStatusResponse) o);
    }
}
