/*
 * Holds a graded test outcome parsed from JSON: a float score, a percentile, counts of total,
 * correct, incorrect and unattempted questions, timing totals, and a per-question breakdown. Every
 * count and time is read as sent. Nothing here checks that correct, incorrect and unattempted sum
 * to totalQuestions, or that the two partial times add up to timeTaken. Both classes are
 * Serializable.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TestResult implements JsonModel, Serializable {

    /**
     * The only float field. The other numbers are ints, so a fractional percentile or time in the
     * JSON makes parsing fail.
     */
    @SerializedName("score") public float score;
    @SerializedName("percentile") public int percentile;
    @SerializedName("total_question") public int totalQuestions;
    @SerializedName("correct") public int correct;
    @SerializedName("incorrect") public int incorrect;
    /**
     * The key "unattempt" maps here. The value is taken from the server rather than computed: with
     * 10 total, 6 correct and 3 incorrect the remainder is 1, yet whatever the JSON holds is kept.
     */
    @SerializedName("unattempt") public int unattempted;
    /**
     * timeTaken, correctTime and incorrectTime are plain ints with no unit attached in this class.
     */
    @SerializedName("time_taken") public int timeTaken;
    @SerializedName("correct_time") public int correctTime;
    @SerializedName("incorrect_time") public int incorrectTime;
    @SerializedName("questions") public ArrayList<ResultQuestion> questions;

    public int compareTo(TestResult other) {
        return 0;
    }

    public ArrayList<ResultQuestion> getQuestions() {
        return questions;
    }

    public int getTimeTaken() {
        return timeTaken;
    }

    public int getPercentile() {
        return percentile;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((TestResult) o);
    }

    public float getScore() {
        return score;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public int getCorrect() {
        return correct;
    }

    public int getIncorrect() {
        return incorrect;
    }

    public int getUnattempted() {
        return unattempted;
    }

    public int getCorrectTime() {
        return correctTime;
    }

    public int getIncorrectTime() {
        return incorrectTime;
    }

    /**
     * One row of the per-question breakdown: the question text, a status string, four option
     * texts, and the two ints correct and attempt, all returned unchanged by their getters.
     */
    public class ResultQuestion implements JsonModel, Serializable {
        @SerializedName("question") public String question;
        /**
         * Status is a free-form string and is not reconciled here with correct or attempt.
         */
        @SerializedName("status") public String status;
        @SerializedName("opt1") public String opt1;
        @SerializedName("opt2") public String opt2;
        @SerializedName("opt3") public String opt3;
        @SerializedName("opt4") public String opt4;
        /**
         * The outer class uses the same "correct" key for a count, and here it is read separately
         * for each question.
         */
        @SerializedName("correct") public int correct;
        @SerializedName("attempt") public int attempt;

        public int compareTo(ResultQuestion other) {
            return 0;
        }

        public int getCorrect() {
            return correct;
        }

        public int getAttempt() {
            return attempt;
        }

        public String getQuestion() {
            return question;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((ResultQuestion) o);
        }

        public String getStatus() {
            return status;
        }

        public String getOpt1() {
            return opt1;
        }

        public String getOpt2() {
            return opt2;
        }

        public String getOpt3() {
            return opt3;
        }

        public String getOpt4() {
            return opt4;
        }
    }

}
