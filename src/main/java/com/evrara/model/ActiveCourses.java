/*
 * Holds a course-list reply decoded by Gson: a status flag and a list of Course entries read from
 * the JSON key "data". Each Course carries its id, name, quality, two message texts and
 * recent/active flags. Getters hand back the fields as stored, and the compareTo methods rank all
 * instances as equal.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ActiveCourses implements JsonModel {

    @SerializedName("status")
    public boolean status;

    /**
     * Read from "data", not "courses", and null when that key is missing. getCourses returns this
     * same list rather than a copy.
     */
    @SerializedName("data")
    public ArrayList<Course> courses;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }

    @Override
    public int compareTo(Object obj) {
        // The cast throws ClassCastException for any other type, and compareWith always yields 0.
        return compareWith((ActiveCourses)obj);
    }

    public int compareWith(ActiveCourses obj) {
        return 0;
    }

    public class Course implements JsonModel {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("active_msg")
        public String activeMsg;

        @SerializedName("inactive_msg")
        public String inactiveMsg;

        @SerializedName("quality")
        public String quality;

        @SerializedName("is_recent")
        public boolean recent;

        @SerializedName("is_active")
        public boolean active;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getActiveMsg() {
            return activeMsg;
        }

        @Override
        public int compareTo(Object obj) {
            return compareWith((Course)obj);
        }

        public int compareWith(Course obj) {
            return 0;
        }

        public String getInactiveMsg() {
            return inactiveMsg;
        }

        public String getQuality() {
            return quality;
        }

        public boolean isRecent() {
            return recent;
        }

        public boolean isActive() {
            return active;
        }
    }
}
