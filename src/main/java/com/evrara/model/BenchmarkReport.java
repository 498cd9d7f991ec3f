/*
 * Describes one student's results for a chapter, decoded by Gson: a benchmark section (id,
 * availability, status, score, date, time), a nabu section (availability, average, date, time) and
 * the list of nabu attempts. Each NabuAttempt holds an exam id, score, level, date, time, a played
 * count and an active value. All fields are private and reachable only through getters, so other
 * code can only read an instance once it is decoded. Comparisons always return 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BenchmarkReport implements JsonModel {

    /**
     * Availability, status and score are ints, so a missing key decodes as 0 and cannot be told
     * apart from an explicit 0.
     */
    @SerializedName("benchmark_availability")
    private int benchmarkAvailability;

    @SerializedName("benchmark_id")
    private String benchmarkId;

    @SerializedName("benchmark_status")
    private int benchmarkStatus;

    @SerializedName("benchmark_score")
    private int benchmarkScore;

    @SerializedName("benchmark_date")
    private String benchmarkDate;

    @SerializedName("benchmark_time")
    private String benchmarkTime;

    @SerializedName("nabu_date")
    private String nabuDate;

    @SerializedName("nabu_time")
    private String nabuTime;

    @SerializedName("nabu_availability")
    private int nabuAvailability;

    @SerializedName("nabu_average")
    private int nabuAverage;

    @SerializedName("student_id")
    private String studentId;

    @SerializedName("chapter_id")
    private String chapterId;

    /**
     * Null, not empty, when the JSON has no "nabu" key. getNabu returns this list itself, so
     * callers that edit it change the report.
     */
    @SerializedName("nabu")
    private ArrayList<NabuAttempt> nabu;

    public String getNabuDate() {
        return nabuDate;
    }

    public String getNabuTime() {
        return nabuTime;
    }

    public String getBenchmarkTime() {
        return benchmarkTime;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((BenchmarkReport)obj);
    }

    public int compareWith(BenchmarkReport obj) {
        return 0;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public ArrayList<NabuAttempt> getNabu() {
        return nabu;
    }

    public int getBenchmarkAvailability() {
        return benchmarkAvailability;
    }

    public String getBenchmarkId() {
        return benchmarkId;
    }

    public int getBenchmarkStatus() {
        return benchmarkStatus;
    }

    public int getBenchmarkScore() {
        return benchmarkScore;
    }

    public String getBenchmarkDate() {
        return benchmarkDate;
    }

    public int getNabuAvailability() {
        return nabuAvailability;
    }

    public int getNabuAverage() {
        return nabuAverage;
    }

    public class NabuAttempt implements JsonModel {

        @SerializedName("exam_id")
        private String examId;

        @SerializedName("score")
        private int score;

        @SerializedName("date")
        private String date;

        @SerializedName("time")
        private String time;

        @SerializedName("level")
        private String level;

        @SerializedName("played")
        private int played;

        /**
         * Mapped from "is_active" but typed int, so it expects a number here, unlike the boolean
         * is_active fields in other replies.
         */
        @SerializedName("is_active")
        private int active;

        public String getTime() {
            return time;
        }

        public int getPlayed() {
            return played;
        }

        public int getActive() {
            return active;
        }

        @Override
        public int compareTo(Object obj) {
            // Casts, then delegates. compareWith ignores its argument and returns 0, so a stable
            // sort of attempts keeps their order.
            return compareWith((NabuAttempt)obj);
        }

        public int compareWith(NabuAttempt obj) {
            return 0;
        }

        public String getExamId() {
            return examId;
        }

        public String getLevel() {
            return level;
        }

        public int getScore() {
            return score;
        }

        public String getDate() {
            return date;
        }
    }
}
