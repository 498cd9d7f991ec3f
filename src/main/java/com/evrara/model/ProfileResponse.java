/*
 * Decodes a flat JSON reply with status, name, msg, user_id and builder, all strings. Missing keys
 * leave their fields null, and compareTo always returns 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class ProfileResponse implements JsonModel {
    /**
     * Status is a String, so callers compare it as text rather than as a number or a boolean.
     */
    @SerializedName("status") private String status;
    @SerializedName("name") private String name;
    @SerializedName("msg") private String msg;
    @SerializedName("user_id") private String userId;
    /**
     * Only builder is public. The other four fields are private and are read through getters.
     */
    @SerializedName("builder") public String builder;

    public int compareTo(ProfileResponse other) {
        return 0;
    }

    public String getStatus() {
        return status;
    }

    public String getBuilder() {
        return builder;
    }

    public String getName() {
        return name;
    }
    public String getMsg() {
        return msg;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((ProfileResponse) o);
    }
}
