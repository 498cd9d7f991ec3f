/*
 * Holds one exam paper's subject, class, time, question list and download link, which Gson maps
 * from snake_case keys.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;

public class ExamPaper implements JsonModel {

    @SerializedName("subject_name")
    public String subjectName;

    @SerializedName("class_name")
    public String className;

    @SerializedName("exam_time")
    public String examTime;

    /**
     * A JSON array of strings fills this directly; a missing key leaves it null rather than empty,
     * so check it before reading its length.
     */
    @SerializedName("questions")
    public String[] questions;

    @SerializedName("download_link")
    public String downloadLink;

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getExamTime() {
        return examTime;
    }

    public String getClassName() {
        return className;
    }

    public String getSubjectName() {
        return subjectName;
    }

    /**
     * Hands out the live array, so a caller's writes change this object.
     */
    public String[] getQuestions() {
        return questions;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((ExamPaper) another);
    }

    public int compareValue(ExamPaper another) {
        return 0;
    }
}
