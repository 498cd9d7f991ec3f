/*
 * Holds a list of report entries, each with a name, a date and an int status, plus an int average,
 * all set by Gson from matching keys. The getters return the parsed list and values.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class ReportSummary implements JsonModel {

    @SerializedName("report")
    public ArrayList<ReportEntry> report;

    /**
     * 0 when the "avg" key is absent.
     */
    @SerializedName("avg")
    public int avg;

    public int getAvg() {
        return avg;
    }

    public ArrayList<ReportEntry> getReport() {
        return report;
    }

    public int compareTo(ReportSummary other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((ReportSummary) o);
    }

    /**
     * Implements Serializable as well, which the enclosing ReportSummary does not.
     */
    public class ReportEntry implements JsonModel, Serializable {

        @SerializedName("name")
        public String name;

        @SerializedName("date")
        public String date;

        /**
         * Int status; reads 0 both when the key is absent and when it is sent as 0.
         */
        @SerializedName("status")
        public int status;

        public String getName() {
            return name;
        }

        public String getDate() {
            return date;
        }

        public int getStatus() {
            return status;
        }

        public int compareTo(ReportEntry other) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((ReportEntry) o);
        }
    }
}
