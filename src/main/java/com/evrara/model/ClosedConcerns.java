/*
 * Lists closed concerns decoded by Gson from the "closed" key. Each ConcernEntry holds an id,
 * date, name, detail, comment, type and status, all as strings. Getters return the fields
 * unchanged, and comparisons always return 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClosedConcerns implements JsonModel {

    /**
     * Null, not empty, if the reply has no "closed" key. getClosed returns this list itself, so
     * changes by a caller show up here.
     */
    @SerializedName("closed")
    public ArrayList<ConcernEntry> closed;

    public ArrayList<ConcernEntry> getClosed() {
        return closed;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((ClosedConcerns)obj);
    }

    public int compareWith(ClosedConcerns obj) {
        return 0;
    }

    public class ConcernEntry implements JsonModel {
        @SerializedName("concern_id")
        public String concernId;

        /**
         * Kept as raw text with no date parsing, so whatever format the server sends reaches
         * callers unchanged.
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

        @Override
        public int compareTo(Object obj) {
            // Casts and delegates, so any two entries compare as equal.
            return compareWith((ConcernEntry)obj);
        }

        public int compareWith(ConcernEntry obj) {
            return 0;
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
    }
}
