/*
 * Maps the reply for one concern: its status, category, text and date, plus a comments list that
 * starts empty. hasDetails separates a reply that carries a concern from one that only has the
 * BaseResponse flags.
 */
package com.evrara.models;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One concern with its status ("Pending", "Ongoing" or "Resolved") and the comments on it.
 */
public class ConcernDetailResponse extends BaseResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("category")
    public String category;

    @SerializedName("concern")
    public String concern;

    @SerializedName("date")
    public String date;

    /**
     * Starts as an empty list, so a concern with no comments can be listed without a null check.
     */
    @SerializedName("comments")
    public ArrayList<Comment> comments = new ArrayList<>();

    /**
     * False when the reply carries no concern, for example for an unknown concern id.
     */
    public boolean hasDetails() {
        // Both values must be present. For example, status "Pending" with concern null gives
        // false. Category and date are not checked, so they may still be null when this returns
        // true.
        return concern != null && status != null;
    }

    public String getStatus() {
        return status;
    }

    public String getCategory() {
        return category;
    }

    public String getConcern() {
        return concern;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    /**
     * One comment on the concern: its text, who wrote it and its date, all kept as text.
     */
    public static class Comment implements JsonModel {

        @SerializedName("comment")
        public String comment;

        @SerializedName("commented_by")
        public String commentedBy;

        @SerializedName("date")
        public String date;

        public String getComment() {
            return comment;
        }

        public String getCommentedBy() {
            return commentedBy;
        }

        public String getDate() {
            return date;
        }

        /**
         * Casts to Comment, so another type throws ClassCastException; compareWith returns 0, so
         * comments keep the reply's order when sorted.
         */
        @Override
        public int compareTo(Object another) {
            return compareWith((Comment) another);
        }

        public int compareWith(Comment o) {
            return 0;
        }
    }
}
