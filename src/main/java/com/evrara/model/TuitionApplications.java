/*
 * Wraps a status string and the applied list read from the status and applied keys. Each
 * AppliedTuition repeats the new-tuition fields and adds its own status and a query_status, so the
 * outer and inner status are separate values from different JSON levels. Both classes are
 * Serializable, so the reply can pass through Java serialization whole.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class TuitionApplications implements JsonModel, Serializable {

    @SerializedName("status")
    public String status;

    @SerializedName("applied")
    public ArrayList<AppliedTuition> applied;

    /**
     * Non-static inner class, so each element holds a reference to its enclosing
     * TuitionApplications, which serialization writes out with it.
     */
    public class AppliedTuition implements JsonModel, Serializable {

        @SerializedName("id")
        public String applicationId;

        @SerializedName("claim")
        public String claim;

        @SerializedName("status")
        public String status;

        @SerializedName("board")
        public String board;

        /**
         * class is a Java keyword, so the field is named className.
         */
        @SerializedName("class")
        public String className;

        @SerializedName("subject")
        public String subject;

        @SerializedName("area")
        public String area;

        /**
         * Every value here is a string, even the status-like ones, so callers compare text rather
         * than flags.
         */
        @SerializedName("query_status")
        public String queryStatus;

        public String getQueryStatus() {
            return queryStatus;
        }

        public String getApplicationId() {
            return applicationId;
        }

        public String getClaim() {
            return claim;
        }

        public String getStatus() {
            return status;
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
            return compareValue((AppliedTuition) another);
        }

        public int compareValue(AppliedTuition another) {
            return 0;
        }
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<AppliedTuition> getApplied() {
        return applied;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((TuitionApplications) another);
    }

    public int compareValue(TuitionApplications another) {
        return 0;
    }
}
