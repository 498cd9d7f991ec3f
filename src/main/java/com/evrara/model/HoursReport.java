/*
 * Holds per-name net hours decoded by Gson from the capitalised "List" key. Each HoursEntry keeps
 * the name and the net hours as strings, and comparisons always return 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HoursReport implements JsonModel {

    /**
     * Gson matches names case-sensitively, so a lowercase "list" key would leave this null.
     */
    @SerializedName("List")
    public ArrayList<HoursEntry> list;

    public ArrayList<HoursEntry> getList() {
        return list;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((HoursReport)obj);
    }

    public int compareWith(HoursReport obj) {
        return 0;
    }

    public class HoursEntry implements JsonModel {
        @SerializedName("name")
        public String name;

        /**
         * net_hrs arrives as text, so callers must parse it before doing arithmetic.
         */
        @SerializedName("net_hrs")
        public String netHours;

        public String getNetHours() {
            return netHours;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Object obj) {
            return compareWith((HoursEntry)obj);
        }

        public int compareWith(HoursEntry obj) {
            return 0;
        }
    }
}
