/*
 * Decodes a timesheet from the capitalised "Details" key into entries of date, net hours, status
 * and approval strings. Comparisons yield 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TimesheetResponse implements JsonModel {

    /**
     * The key match is case-sensitive, so a "details" key would leave this null.
     */
    @SerializedName("Details")
    public ArrayList<TimesheetEntry> details;

    public ArrayList<TimesheetEntry> getDetails() {
        return details;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((TimesheetResponse)obj);
    }

    public int compareWith(TimesheetResponse obj) {
        return 0;
    }

    public class TimesheetEntry implements JsonModel {

        @SerializedName("date")
        public String date;

        @SerializedName("net_hours")
        public String netHours;

        @SerializedName("status")
        public String status;

        /**
         * The JSON key is "approve", while the field and its getter use approval.
         */
        @SerializedName("approve")
        public String approval;

        public String getStatus() {
            return status;
        }

        public String getDate() {
            return date;
        }

        public String getNetHours() {
            return netHours;
        }

        @Override
        public int compareTo(Object obj) {
            // Checks for TimesheetResponse rather than TimesheetEntry, but both branches give 0,
            // so any argument, including null or another entry, returns 0 without a cast error.
            return obj instanceof TimesheetResponse ? compareWith((TimesheetResponse)obj) : 0;
        }

        public int compareWith(TimesheetResponse obj) {
            return 0;
        }

        public String getApproval() {
            return approval;
        }
    }
}
