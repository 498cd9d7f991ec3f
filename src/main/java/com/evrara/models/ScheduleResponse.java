/*
 * Maps one course's schedule reply onto ScheduleItem entries, each holding a date, a time and a
 * topic as separate text values.
 */
package com.evrara.models;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The class schedule of one group course.
 */
public class ScheduleResponse extends BaseResponse {

    /**
     * Has no default value, so it stays null until the reply sets it; check for null before
     * listing.
     */
    @SerializedName("schedule")
    public ArrayList<ScheduleItem> schedule;

    public ArrayList<ScheduleItem> getSchedule() {
        return schedule;
    }

    public static class ScheduleItem implements JsonModel {

        /**
         * Date and time arrive as two separate strings; nothing here combines or parses them.
         */
        @SerializedName("date")
        public String date;

        @SerializedName("time")
        public String time;

        @SerializedName("topic")
        public String topic;

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getTopic() {
            return topic;
        }

        /**
         * Casts to ScheduleItem, so another type throws ClassCastException; compareWith returns 0,
         * so the reply's order is kept.
         */
        @Override
        public int compareTo(Object another) {
            return compareWith((ScheduleItem) another);
        }

        public int compareWith(ScheduleItem o) {
            return 0;
        }
    }
}
