/*
 * Holds a finished session's summary with an id, status, message, net hours and formatted start
 * and end times, every value kept as a private string.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;

public class SessionSummary implements JsonModel {

    @SerializedName("status")
    private String status;

    @SerializedName("id")
    private String summaryId;

    @SerializedName("msg")
    private String message;

    /**
     * Text as sent, not a number, so any hour arithmetic must parse it first and handle null when
     * net_hours is absent.
     */
    @SerializedName("net_hours")
    private String netHours;

    @SerializedName("formatted_start_time")
    private String formattedStartTime;

    @SerializedName("formatted_end_time")
    private String formattedEndTime;

    /**
     * A string, not a boolean, so callers compare its text; a missing key leaves it null.
     */
    @SerializedName("disable_validation")
    private String disableValidation;

    public String getDisableValidation() {
        return disableValidation;
    }

    public String getSummaryId() {
        return summaryId;
    }

    public String getFormattedStartTime() {
        return formattedStartTime;
    }

    public String getFormattedEndTime() {
        return formattedEndTime;
    }

    public String getStatus() {
        return status;
    }

    public String getNetHours() {
        return netHours;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((SessionSummary) another);
    }

    public int compareValue(SessionSummary another) {
        return 0;
    }
}
