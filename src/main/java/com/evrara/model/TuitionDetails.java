/*
 * Holds a status string and a details array describing tuitions: board, class, subject, timings,
 * budget, area, landmark, two coordinate pairs, a distance, free-text info and a query status.
 * Every value stays the string the server sent, so nothing here parses coordinates, budget or
 * distance. Unlike the sibling tuition models, neither class here is Serializable.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class TuitionDetails implements JsonModel {

    @SerializedName("status")
    public String status;

    /**
     * Null when details is absent; an empty array yields an empty list.
     */
    @SerializedName("details")
    public ArrayList<TuitionDetail> details;

    /**
     * Inner class, so code outside Gson must create elements through an enclosing TuitionDetails
     * instance.
     */
    public class TuitionDetail implements JsonModel {

        @SerializedName("board")
        public String board;

        @SerializedName("class")
        public String className;

        @SerializedName("subject")
        public String subject;

        @SerializedName("timings")
        public String timings;

        @SerializedName("budget")
        public String budget;

        @SerializedName("area")
        public String area;

        @SerializedName("landmark")
        public String landmark;

        /**
         * These JSON keys start with a capital letter (Lat_source, Long_source, Lat_dest,
         * Long_dest) and must match exactly, because Gson binds names case-sensitively.
         */
        @SerializedName("Lat_source")
        public String latSource;

        @SerializedName("Long_source")
        public String longSource;

        @SerializedName("Lat_dest")
        public String latDest;

        @SerializedName("Long_dest")
        public String longDest;

        /**
         * Text as received; this class does no calculation from the source and destination
         * coordinates.
         */
        @SerializedName("distance")
        public String distance;

        @SerializedName("info")
        public String info;

        @SerializedName("query_status")
        public String queryStatus;

        public String getInfo() {
            return info;
        }

        public String getBudget() {
            return budget;
        }

        public String getLandmark() {
            return landmark;
        }

        public String getBoard() {
            return board;
        }

        public String getClassName() {
            return className;
        }

        public String getSubject() {
            return subject;
        }

        public String getTimings() {
            return timings;
        }

        public String getArea() {
            return area;
        }

        /**
         * Returns the raw string; converting it with Double.parseDouble throws on null or
         * non-numeric text.
         */
        public String getLatSource() {
            return latSource;
        }

        public String getLongSource() {
            return longSource;
        }

        public String getLatDest() {
            return latDest;
        }

        public String getLongDest() {
            return longDest;
        }

        public String getDistance() {
            return distance;
        }

        public String getQueryStatus() {
            return queryStatus;
        }

        @Override
        public int compareTo(Object another) {
            return compareValue((TuitionDetail) another);
        }

        public int compareValue(TuitionDetail another) {
            return 0;
        }
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<TuitionDetail> getDetails() {
        return details;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((TuitionDetails) another);
    }

    public int compareValue(TuitionDetails another) {
        return 0;
    }
}
