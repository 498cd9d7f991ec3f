/*
 * Maps the courses reply onto a list of Course entries, each carrying its id, name and start date
 * as plain text.
 */
package com.evrara.models;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The group courses of the tutor.
 */
public class CourseListResponse extends BaseResponse {

    /**
     * Has no default value, so it stays null until the reply sets it; callers should check before
     * iterating.
     */
    @SerializedName("courses")
    public ArrayList<Course> courses;

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public static class Course implements JsonModel {

        @SerializedName("course_id")
        public String courseId;

        @SerializedName("course_name")
        public String courseName;

        /**
         * Kept as text; no date is parsed here, so any ordering or formatting by date happens
         * elsewhere.
         */
        @SerializedName("start_date")
        public String startDate;

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getStartDate() {
            return startDate;
        }

        /**
         * Casts to Course, so another type throws ClassCastException; compareWith reports all
         * courses as equal.
         */
        @Override
        public int compareTo(Object another) {
            return compareWith((Course) another);
        }

        public int compareWith(Course o) {
            return 0;
        }
    }
}
