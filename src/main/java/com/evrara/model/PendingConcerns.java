/*
 * Holds the list of pending concerns that Gson reads from the pending array. Each Concern carries
 * an id, date, name, detail, comment, type and status, all as raw strings that nothing here
 * parses. Concern is a static nested class, so it needs no enclosing PendingConcerns and can be
 * created or passed on alone.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class PendingConcerns implements JsonModel {

    public static class Concern implements JsonModel {

        @SerializedName("concern_id")
        public String concernId;

        /**
         * Stored as the text the server sends; no date parsing happens here, so its format is
         * whatever the reply uses.
         */
        @SerializedName("date")
        public String date;

        @SerializedName("concern_name")
        public String concernName;

        @SerializedName("concern_detail")
        public String concernDetail;

        @SerializedName("comment")
        public String comment;

        @SerializedName("type")
        public String type;

        @SerializedName("status")
        public String status;

        public String getConcernId() {
            return concernId;
        }

        public String getDate() {
            return date;
        }

        public String getConcernName() {
            return concernName;
        }

        public String getConcernDetail() {
            return concernDetail;
        }

        public String getComment() {
            return comment;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        @Override
        public int compareTo(Object another) {
            return compareValue((Concern) another);
        }

        public int compareValue(Concern another) {
            return 0;
        }
    }

    /**
     * Null when the pending key is missing, so check it before looping.
     */
    @SerializedName("pending")
    public ArrayList<Concern> pending;

    public ArrayList<Concern> getPending() {
        return pending;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((PendingConcerns) another);
    }

    public int compareValue(PendingConcerns another) {
        return 0;
    }
}
