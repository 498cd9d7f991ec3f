/*
 * Maps any reply whose "data" array holds id-name pairs. OnlineConnectsResponse and
 * OnlineCoursesResponse extend it without changes, so they share this parsing.
 */
package com.evrara.models;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A reply that lists items by id and name under "data"; both come encoded (see
 * com.evrara.codec.IdCodec).
 */
public class IdNameListResponse extends BaseResponse {

    /**
     * Has no default value, so it stays null until the reply sets it; check for null before
     * iterating.
     */
    @SerializedName("data")
    public ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item implements JsonModel {

        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Casts to Item, so another type throws ClassCastException; compareWith returns 0, so the
         * reply's order is kept.
         */
        @Override
        public int compareTo(Object another) {
            return compareWith((Item) another);
        }

        public int compareWith(Item o) {
            return 0;
        }
    }
}
