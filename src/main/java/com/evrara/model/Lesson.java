/*
 * Holds a lesson title and its content steps, decoded by Gson from "title" and "content". Each
 * LessonStep wraps one "steps" string, and the ArrayList keeps the steps in the order of the JSON
 * array.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Lesson implements JsonModel {

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public ArrayList<LessonStep> content;

    public ArrayList<LessonStep> getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((Lesson)obj);
    }

    public int compareWith(Lesson obj) {
        return 0;
    }

    public class LessonStep implements JsonModel, Serializable {
        @SerializedName("steps")
        public String steps;

        public String getSteps() {
            return steps;
        }

        /**
         * Always returns 0 through compareWith, so sorting the steps leaves them in place.
         */
        @Override
        public int compareTo(Object obj) {
            return compareWith((LessonStep)obj);
        }

        public int compareWith(LessonStep obj) {
            return 0;
        }
    }
}
