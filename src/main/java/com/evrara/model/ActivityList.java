/*
 * Holds a parsed response whose "activities" array becomes a list of items, each carrying the
 * "myactivity" and "date" strings. Gson fills the public fields by their @SerializedName keys, and
 * callers read them through the getters.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityList implements JsonModel {

    @SerializedName("activities")
    public ArrayList<ActivityItem> activities;

    public ArrayList<ActivityItem> getActivities() {
        return activities;
    }

    /**
     * Non-static inner class, so each item keeps a reference to its enclosing ActivityList; unlike
     * the outer list, it also implements Serializable.
     */
    public class ActivityItem implements JsonModel, Serializable {

        @SerializedName("myactivity")
        public String activity;

        @SerializedName("date")
        public String date;

        public int compare(ActivityItem activityItem) {
            return 0;
        }

        public String getDate() {
            return date;
        }

        public String getActivity() {
            return activity;
        }

        @Override
        public int compareTo(Object o) {
            return compare((ActivityItem) o);
        }
    }

    public int compare(ActivityList activityList) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((ActivityList) o);
    }
}
