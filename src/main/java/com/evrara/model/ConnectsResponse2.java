/*
 * Decodes a reply listing connects, each with a student name, connect id, board and class,
 * together with an error flag and a message. Gson fills the fields by their JSON keys, and the
 * getters return the field references, so callers get the same list and elements the reply was
 * parsed into.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ConnectsResponse2 implements JsonModel {

    @SerializedName("connects")
    public ArrayList<Connect> connects;

    public ArrayList<Connect> getConnects() {
        return connects;
    }

    public int compareTo(ConnectsResponse2 other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((ConnectsResponse2) o);
    }

    public class Connect implements JsonModel {

        @SerializedName("student_name")
        private String studentName;

        @SerializedName("connect_id")
        private String connectId;

        @SerializedName("board")
        private String board;

        /**
         * The JSON key is "class", a reserved word in Java, so the field takes another name and
         * SerializedName maps the key back to it.
         */
        @SerializedName("class")
        private String classLevel;

        public String getStudentName() {
            return studentName;
        }

        public String getConnectId() {
            return connectId;
        }

        public String getBoard() {
            return board;
        }

        public String getClassLevel() {
            return classLevel;
        }

        public int compareTo(Connect other) {
            return 0;
        }

        /**
         * The cast throws ClassCastException for anything but a Connect; otherwise the typed
         * overload returns 0.
         */
        @Override
        public int compareTo(Object o) {
            return compareTo((Connect) o);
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
