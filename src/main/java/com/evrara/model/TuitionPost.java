/*
 * Holds one tuition post: board, class, subject, fees and fee type, start and end times, days, the
 * parent's number, a student name and id, a raise status and two availability values. Only
 * raiseStatus is numeric; every other value stays the string the server sent.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;

public class TuitionPost implements JsonModel {

    @SerializedName("board")
    public String board;

    /**
     * class is reserved in Java, so the field is named className.
     */
    @SerializedName("class")
    public String className;

    @SerializedName("subject")
    public String subject;

    @SerializedName("fees")
    public String fees;

    @SerializedName("start_time")
    public String startTime;

    /**
     * getStartTime exists but there is no getEndTime, so read this field directly.
     */
    @SerializedName("end_time")
    public String endTime;

    @SerializedName("days")
    public String days;

    @SerializedName("fees_type")
    public String feesType;

    @SerializedName("parent_number")
    public String parentNumber;

    @SerializedName("student")
    public String student;

    @SerializedName("student_id")
    public String studentId;

    /**
     * Primitive int, so an absent raise_status reads as 0, which callers cannot tell apart from an
     * explicit 0.
     */
    @SerializedName("raise_status")
    public int raiseStatus;

    /**
     * Both availability values are strings, not booleans, so checks compare text.
     */
    @SerializedName("benchmark_availability")
    public String benchmarkAvailability;

    @SerializedName("content_availability")
    public String contentAvailability;

    public String getStartTime() {
        return startTime;
    }

    public int getRaiseStatus() {
        return raiseStatus;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public String getFeesType() {
        return feesType;
    }

    public String getBoard() {
        return board;
    }

    public String getClassName() {
        return className;
    }

    public String getSubject() {
        return subject;
    }

    public String getFees() {
        return fees;
    }

    public String getDays() {
        return days;
    }

    public String getBenchmarkAvailability() {
        return benchmarkAvailability;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getContentAvailability() {
        return contentAvailability;
    }

    public String getStudent() {
        return student;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((TuitionPost) another);
    }

    public int compareValue(TuitionPost another) {
        return 0;
    }
}
