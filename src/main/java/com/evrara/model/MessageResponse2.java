/*
 * Carries a reply's "status" and "msg" strings, both set by Gson and read through getters;
 * compareTo returns 0 for any pair.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class MessageResponse2 implements JsonModel{
    @SerializedName("status")
    private String status;

    @SerializedName("msg")
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public int compareTo(MessageResponse2 other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((MessageResponse2) o);
    }
}
