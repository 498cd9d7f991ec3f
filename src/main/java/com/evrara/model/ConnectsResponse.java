/*
 * Maps one JSON object holding two arrays of connect entries, under "NewConnects" and
 * "ClosedConnects", plus a "net_time" string. Each entry carries eight fields: row id, student,
 * subject, board, class, student id, fees and days, every one held as a String. The getters hand
 * back the stored lists themselves, so a caller that modifies a returned list changes this object.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConnectsResponse implements JsonModel {
    /**
     * Gson leaves a field at null when its key is absent, so code that iterates this list or
     * closedConnects needs a null check.
     */
    @SerializedName("NewConnects") public ArrayList<ConnectEntry> newConnects;
    @SerializedName("ClosedConnects") public ArrayList<ConnectEntry> closedConnects;
    /**
     * Kept as raw text; nothing here parses it into a time or a number.
     */
    @SerializedName("net_time") public String netTime;

    public int compareTo(ConnectsResponse other) {
        return 0;
    }

    public ArrayList<ConnectEntry> getNewConnects() {
        return newConnects;
    }

    public ArrayList<ConnectEntry> getClosedConnects() {
        return closedConnects;
    }

    public String getNetTime() {
        return netTime;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((ConnectsResponse) o);
    }

    public class ConnectEntry implements JsonModel {
        @SerializedName("row_id") public String rowId;
        @SerializedName("student") public String student;
        @SerializedName("subject") public String subject;
        @SerializedName("board") public String board;
        /**
         * The JSON key is "class", a Java keyword, so the field needs another name and the
         * annotation does the mapping.
         */
        @SerializedName("class") public String className;
        @SerializedName("student_id") public String studentId;
        @SerializedName("fees") public String fees;
        @SerializedName("days") public String days;

        /**
         * Every pair compares as equal, so ordering entries through this method leaves them
         * unsorted.
         */
        public int compareTo(ConnectEntry other) {
            return 0;
        }

        public String getRowId() {
            return rowId;
        }

        public String getStudent() {
            return student;
        }

        public String getSubject() {
            return subject;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((ConnectEntry) o);
        }

        public String getBoard() {
            return board;
        }

        public String getClassName() {
            return className;
        }

        public String getStudentId() {
            return studentId;
        }

        public String getFees() {
            return fees;
        }

        public String getDays() {
            return days;
        }
    }
}
