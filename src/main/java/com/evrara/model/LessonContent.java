/*
 * Holds an ordered list of lesson steps parsed from the content array, each step carrying one
 * steps string.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class LessonContent implements JsonModel {

    @SerializedName("content")
    public ArrayList<LessonStep> content;

    /**
     * Despite its plural name, the steps field holds one string per element, not a nested list.
     */
    public class LessonStep implements JsonModel, Serializable {

        @SerializedName("steps")
        public String steps;

        public String getSteps() {
            return steps;
        }

        @Override
        public int compareTo(Object another) {
            return compareValue((LessonStep) another);
        }

        public int compareValue(LessonStep another) {
            return 0;
        }
    }

    /**
     * Returns the list itself, so a caller's edits change this model.
     */
    public ArrayList<LessonStep> getContent() {
        return content;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((LessonContent) another);
    }

    public int compareValue(LessonContent another) {
        return 0;
    }
}
