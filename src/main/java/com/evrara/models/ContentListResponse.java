/*
 * Maps the reply for one chapter's content: data holds ContentItem entries, each a title with its
 * link, and starts as an empty list.
 */
package com.evrara.models;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The content of one chapter of one kind (study material, sample papers or videos): titled links.
 */
public class ContentListResponse extends BaseResponse {

    /**
     * Starts as an empty list rather than null, so a chapter without content can be shown as an
     * empty list without a null check.
     */
    @SerializedName("data")
    public ArrayList<ContentItem> data = new ArrayList<>();

    public ArrayList<ContentItem> getData() {
        return data;
    }

    public static class ContentItem implements JsonModel {

        @SerializedName("title")
        public String title;

        /**
         * Kept as text exactly as sent; nothing here parses or checks the link.
         */
        @SerializedName("link")
        public String link;

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        /**
         * Casts to ContentItem, so another type throws ClassCastException; every pair compares
         * equal.
         */
        @Override
        public int compareTo(Object another) {
            return compareWith((ContentItem) another);
        }

        public int compareWith(ContentItem o) {
            return 0;
        }
    }
}
