/*
 * Holds two lists of the same id/name Chapter type, one from "chapters" and one from
 * "sub-subject", so callers pick a list by its getter rather than by element type.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubjectList implements JsonModel {

    @SerializedName("chapters")
    public ArrayList<Chapter> chapters;

    /**
     * The hyphenated key is not a valid Java identifier, so only this annotation links it to the
     * field.
     */
    @SerializedName("sub-subject")
    public ArrayList<Chapter> subSubjects;

    public ArrayList<Chapter> getSubSubjects() {
        return subSubjects;
    }

    public ArrayList<Chapter> getChapters() {
        return chapters;
    }

    /**
     * Inner class shared by both lists; each Chapter keeps a reference to its SubjectList.
     */
    public class Chapter implements JsonModel {

        @SerializedName("id")
        public String chapterId;

        @SerializedName("name")
        public String name;

        public int compare(Chapter chapter) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compare((Chapter) o);
        }

        public String getName() {
            return name;
        }

        public String getChapterId() {
            return chapterId;
        }
    }

    public int compare(SubjectList subjectList) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((SubjectList) o);
    }
}
