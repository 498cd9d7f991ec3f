/*
 * Holds a server reply listing accepted demos, mapped from JSON keys through Gson's
 * @SerializedName. The top level carries a pending-advance flag, an error flag and a message, and
 * each entry of the "Accepted" array becomes one AcceptedDemo. The JsonModel ordering hooks on
 * both types make every pair compare as equal.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AcceptedDemosResponse implements JsonModel {

    @SerializedName("is_pending_advance")
    public boolean pendingAdvance;

    /**
     * The JSON key is the capitalised "Accepted". Renaming the Java field is harmless, but
     * changing the annotation string breaks the mapping. If the key is absent, the list stays
     * null, so callers check for null before iterating.
     */
    @SerializedName("Accepted")
    public ArrayList<AcceptedDemo> acceptedDemos;

    public boolean isPendingAdvance() {
        return pendingAdvance;
    }

    public ArrayList<AcceptedDemo> getAcceptedDemos() {
        return acceptedDemos;
    }


    @Override
    public int compareTo(Object another) {
        // Passing anything other than an AcceptedDemosResponse throws ClassCastException here,
        // before compareWith runs.
        AcceptedDemosResponse o = (AcceptedDemosResponse) another;
        return compareWith(o);
    }

    public int compareWith(AcceptedDemosResponse o) {
        int result = 0;

        return result;
    }


    /**
     * The coordinates are kept as raw strings under capitalised keys, so any numeric use needs
     * parsing by the caller.
     */
    public class AcceptedDemo implements JsonModel {

        @SerializedName("demo_date")
        public String demoDate;

        @SerializedName("status")
        public String status;

        @SerializedName("formatted_demo_start")
        public String formattedDemoStart;

        @SerializedName("demo_id")
        public String demoId;

        @SerializedName("student")
        public String student;

        @SerializedName("Lat_dest")
        public String latDest;

        @SerializedName("Long_dest")
        public String longDest;

        public String getLatDest() {
            return latDest;
        }

        public String getLongDest() {
            return longDest;
        }

        public String getFormattedDemoStart() {
            return formattedDemoStart;
        }

        public String getStatus() {
            return status;
        }

        public String getDemoDate() {
            return demoDate;
        }

        public String getDemoId() {
            return demoId;
        }

        public String getStudent() {
            return student;
        }

        @Override
        public int compareTo(Object another) {
            AcceptedDemo o = (AcceptedDemo) another;
            return compareWith(o);
        }

        public int compareWith(AcceptedDemo o) {
            int result = 0;

            return result;
        }
    }

    /**
     * True when the reply's "error" flag is set; a missing key reads as false.
     */
    @SerializedName("error")
    public boolean error;

    public boolean isError() {
        return error;
    }

    @SerializedName("message")
    public String message;

    public String getMessage() {
        return message;
    }
}
