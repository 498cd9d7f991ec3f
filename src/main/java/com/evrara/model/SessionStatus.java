/*
 * Reports a session's state from a Gson-decoded reply: raw and formatted start times, a formatted
 * end time, net hours, status, content availability, and whether a session button shows and with
 * what text. All fields are private and are read only through getters.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class SessionStatus implements JsonModel {

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("net_hours")
    private String netHours;

    @SerializedName("status")
    private String status;

    /**
     * The formatted times arrive ready to display; this class does no formatting of its own.
     */
    @SerializedName("formatted_start_time")
    private String formattedStartTime;

    @SerializedName("formatted_end_time")
    private String formattedEndTime;

    @SerializedName("content_availability")
    private String contentAvailability;

    /**
     * An int, not a boolean, so a missing key yields 0.
     */
    @SerializedName("show_session_button")
    private int showSessionButton;

    @SerializedName("session_button_msg")
    private String sessionButtonMsg;

    public String getSessionButtonMsg() {
        return sessionButtonMsg;
    }

    public int getShowSessionButton() {
        return showSessionButton;
    }

    public String getContentAvailability() {
        return contentAvailability;
    }

    @Override
    public int compareTo(Object obj) {
        // Casts to SessionStatus, then gets 0 from compareWith, so every pair compares equal.
        return compareWith((SessionStatus)obj);
    }

    public int compareWith(SessionStatus obj) {
        return 0;
    }

    public String getFormattedStartTime() {
        return formattedStartTime;
    }

    public String getFormattedEndTime() {
        return formattedEndTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getNetHours() {
        return netHours;
    }

    public String getStatus() {
        return status;
    }
}
