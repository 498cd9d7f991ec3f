/*
 * Decodes two integer scores, "benchmark_score" and "nabu_average", plus a "subject" array of
 * id/name pairs. The scores are parsed as ints, so a fractional JSON value such as 72.5 makes
 * Gson's parse fail, and an absent key gives 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubjectScores implements JsonModel {
    @SerializedName("benchmark_score") public int benchmarkScore;
    @SerializedName("nabu_average") public int nabuAverage;
    /**
     * The key is the singular "subject" but holds an array. A single object sent here instead of
     * an array fails parsing.
     */
    @SerializedName("subject") public ArrayList<Subject> subjects;

    public int compareTo(SubjectScores other) {
        return 0;
    }

    public int getBenchmarkScore() {
        return benchmarkScore;
    }

    public int getNabuAverage() {
        return nabuAverage;
    }

    public ArrayList<Subject> getSubjects() {
        return subjects;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((SubjectScores) o);
    }

    public class Subject implements JsonModel {
        @SerializedName("subject_id") public String subjectId;
        @SerializedName("subject_name") public String subjectName;

        public int compareTo(Subject other) {
            return 0;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((Subject) o);
        }
    }
}
