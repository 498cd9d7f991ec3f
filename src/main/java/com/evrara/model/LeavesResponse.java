/*
 * Maps a "leaves" JSON array into Leave objects, each holding a connect id, a date range, a day
 * count, a reason and a name, all as strings. Nothing here parses the dates or the day count, so
 * format checks and arithmetic fall to the caller.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LeavesResponse implements JsonModel {
    @SerializedName("leaves") public ArrayList<Leave> leaves;

    public int compareTo(LeavesResponse other) {
        return 0;
    }

    public ArrayList<Leave> getLeaves() {
        return leaves;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((LeavesResponse) o);
    }

    public class Leave implements JsonModel {
        @SerializedName("connect_id") public String connectId;
        /**
         * Stored exactly as received, with no format check and no check that dateFrom comes before
         * dateTo.
         */
        @SerializedName("date_from") public String dateFrom;
        @SerializedName("date_to") public String dateTo;
        /**
         * A String, not a number, and not derived from the two dates here.
         */
        @SerializedName("days") public String days;
        @SerializedName("reason") public String reason;
        @SerializedName("name") public String name;

        public int compareTo(Leave other) {
            return 0;
        }

        public String getConnectId() {
            return connectId;
        }

        public String getDateFrom() {
            return dateFrom;
        }

        public String getDateTo() {
            return dateTo;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((Leave) o);
        }

        public String getDays() {
            return days;
        }

        public String getReason() {
            return reason;
        }

        public String getName() {
            return name;
        }
    }
}
