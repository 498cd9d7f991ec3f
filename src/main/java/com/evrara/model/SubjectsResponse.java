/*
 * Maps a reply that has a status string and an array of subject ids, both filled by Gson.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class SubjectsResponse implements JsonModel {

    /**
     * A plain array that is null when "subject_id" is missing; the getter returns this same array,
     * not a copy.
     */
    @SerializedName("subject_id")
    public String[] subjectId;

    @SerializedName("status")
    public String status;

    public String getStatus() {
        return status;
    }

    public String[] getSubjectId() {
        return subjectId;
    }

    public int compareTo(SubjectsResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((SubjectsResponse) o);
    }
}
