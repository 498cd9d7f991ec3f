/*
 * Wraps a status string and the list of newly offered tuitions, which Gson reads from the status
 * and new keys. The wrapper and each NewTuition are both Serializable, so the whole reply can go
 * through Java serialization as one object graph.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class NewTuitions implements JsonModel, Serializable {

    @SerializedName("status")
    public String status;

    /**
     * The JSON key new is a Java keyword, so the field needs SerializedName to bind to it.
     */
    @SerializedName("new")
    public ArrayList<NewTuition> newTuitions;

    /**
     * As an inner class, each element keeps a reference to its enclosing NewTuitions, and Java
     * serialization writes that reference out with it.
     */
    public class NewTuition implements JsonModel, Serializable {

        @SerializedName("id")
        public String tuitionId;

        @SerializedName("claim")
        public String claim;

        @SerializedName("board")
        public String board;

        /**
         * class is also reserved in Java, so its value lands in className.
         */
        @SerializedName("class")
        public String className;

        @SerializedName("subject")
        public String subject;

        @SerializedName("area")
        public String area;

        public String getTuitionId() {
            return tuitionId;
        }

        public String getClaim() {
            return claim;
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

        public String getArea() {
            return area;
        }

        @Override
        public int compareTo(Object another) {
            return compareValue((NewTuition) another);
        }

        public int compareValue(NewTuition another) {
            return 0;
        }
    }

    public ArrayList<NewTuition> getNewTuitions() {
        return newTuitions;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((NewTuitions) another);
    }

    public int compareValue(NewTuitions another) {
        return 0;
    }
}
