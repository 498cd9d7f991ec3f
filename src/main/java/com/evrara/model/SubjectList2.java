/*
 * Holds a flat list of subjects decoded by Gson from the "data" key, each a SubjectItem with id
 * and name strings. All comparisons return 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubjectList2 implements JsonModel {

    /**
     * Null when the reply lacks "data". getData returns this list itself, so edits by callers
     * persist.
     */
    @SerializedName("data")
    public ArrayList<SubjectItem> data;

    public ArrayList<SubjectItem> getData() {
        return data;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((SubjectList2)obj);
    }

    public int compareWith(SubjectList2 obj) {
        return 0;
    }

    public class SubjectItem implements JsonModel {
        @SerializedName("subject_id")
        public String subjectId;

        @SerializedName("subject_name")
        public String subjectName;

        public String getSubjectName() {
            return subjectName;
        }

        public String getSubjectId() {
            return subjectId;
        }

        @Override
        public int compareTo(Object obj) {
            // Casts, then calls compareWith, which returns 0 for any item.
            return compareWith((SubjectItem)obj);
        }

        public int compareWith(SubjectItem obj) {
            return 0;
        }
    }
}
