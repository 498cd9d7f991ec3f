/*
 * Holds the state of one session as Gson reads it: an id, a status, raw and formatted start times,
 * an elapsed seconds count, an active flag, a new_check counter, a message and a version status.
 * All fields are private and are read only through getters.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;

public class SessionInfo implements JsonModel {

    @SerializedName("id")
    private String sessionId;

    @SerializedName("status")
    private String  status;

    @SerializedName("start_time")
    private String  startTime;

    /**
     * Primitive int, so a missing seconds key yields 0; a JSON value with a fraction or outside
     * int range makes Gson throw instead of truncating.
     */
    @SerializedName("seconds")
    private int     seconds;

    @SerializedName("is_active")
    private boolean active;

    @SerializedName("new_check")
    private int     newCheck;

    @SerializedName("msg")
    private String  message;

    @SerializedName("formatted_start_time")
    private String  formattedStartTime;

    @SerializedName("version_status")
    private String  versionStatus;

    /**
     * Named getActive rather than isActive; a missing is_active key reads as false.
     */
    public boolean getActive() {
        return active;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMessage() {
        return message;
    }

    public String getFormattedStartTime() {
        return formattedStartTime;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getNewCheck() {
        return newCheck;
    }

    public String getVersionStatus() {
        return versionStatus;
    }

    public String getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((SessionInfo) another);
    }

    public int compareValue(SessionInfo another) {
        return 0;
    }
}
