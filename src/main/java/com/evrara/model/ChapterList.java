/*
 * Models a two-level tree decoded by Gson. The "data" key gives the subjects; each SubjectTree has
 * a name and a "child" list of ChapterNode entries, and each node has an id, a name, a marked
 * status and an int average. Callers walk getData, then getChild on each subject. Every compareTo
 * returns 0 through compareWith.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChapterList implements JsonModel {

    @SerializedName("data")
    public ArrayList<SubjectTree> data;

    public ArrayList<SubjectTree> getData() {
        return data;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((ChapterList)obj);
    }

    public int compareWith(ChapterList obj) {
        return 0;
    }

    public class SubjectTree implements JsonModel {
        @SerializedName("name")
        public String name;

        /**
         * Null when a subject has no "child" key, so loops over getChild need a null check.
         */
        @SerializedName("child")
        public ArrayList<ChapterNode> child;

        public ArrayList<ChapterNode> getChild() {
            return child;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Object obj) {
            return compareWith((SubjectTree)obj);
        }

        public int compareWith(SubjectTree obj) {
            return 0;
        }

        public class ChapterNode implements JsonModel {
            @SerializedName("id")
            public String id;

            @SerializedName("name")
            public String name;

            @SerializedName("marked_status")
            public String markedStatus;

            /**
             * An int, so a missing avg reads as 0, while markedStatus stays a string.
             */
            @SerializedName("avg")
            public int avg;

            public int getAvg() {
                return avg;
            }

            public int compareWith(ChapterNode obj) {
                return 0;
            }

            public String getMarkedStatus() {
                return markedStatus;
            }

            public String getId() {
                return id;
            }

            @Override
            public int compareTo(Object obj) {
                // Casting an object of another type throws ClassCastException before compareWith
                // runs.
                return compareWith((ChapterNode)obj);
            }

            public String getName() {
                return name;
            }
        }
    }
}
