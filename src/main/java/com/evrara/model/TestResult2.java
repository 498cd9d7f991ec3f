/*
 * Holds one test result decoded by Gson and marked Serializable: a percentile, a float score, the
 * question count, a date, correct and incorrect counts with their times, and lists of strong and
 * weak chapters. StrongChapter and WeakChapter have the same shape, a single chapter name, but are
 * distinct types. The fields are public, and the getters return them unchanged.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TestResult2 implements JsonModel, Serializable {

    @SerializedName("percentile")
    public int percentile;

    /**
     * A float, so a fractional score survives decoding, unlike the int counts around it.
     */
    @SerializedName("score")
    public float score;

    @SerializedName("total_questions")
    public int totalQuestions;

    @SerializedName("date")
    public String date;

    @SerializedName("correct")
    public int correct;

    @SerializedName("incorrect")
    public int incorrect;

    @SerializedName("correct_time")
    public int correctTime;

    @SerializedName("incorrect_time")
    public int incorrectTime;

    public int getPercentile() {
        return percentile;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((TestResult2)obj);
    }

    public int compareWith(TestResult2 obj) {
        return 0;
    }

    /**
     * Declared between methods; Gson maps fields by their annotation, not their position. Null
     * when the key is absent.
     */
    @SerializedName("strong")
    public ArrayList<StrongChapter> strong;

    public ArrayList<StrongChapter> getStrong() {
        return strong;
    }

    /**
     * As an inner class, serializing it also writes the enclosing TestResult2, which is
     * Serializable as well.
     */
    public class StrongChapter implements JsonModel, Serializable {
        @SerializedName("chapter_name")
        public String chapterName;

        public String getChapterName() {
            return chapterName;
        }

        @Override
        public int compareTo(Object obj) {
            return compareWith((StrongChapter)obj);
        }

        public int compareWith(StrongChapter obj) {
            return 0;
        }
    }

    @SerializedName("weak")
    public ArrayList<WeakChapter> weak;

    public ArrayList<WeakChapter> getWeak() {
        return weak;
    }

    /**
     * A separate type from StrongChapter, so a strong list cannot hold weak entries without
     * conversion.
     */
    public class WeakChapter implements JsonModel, Serializable {
        @SerializedName("chapter_name")
        public String chapterName;

        public String getChapterName() {
            return chapterName;
        }

        @Override
        public int compareTo(Object obj) {
            return compareWith((WeakChapter)obj);
        }

        public int compareWith(WeakChapter obj) {
            return 0;
        }
    }

    public float getScore() {
        return score;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public String getDate() {
        return date;
    }

    public int getCorrect() {
        return correct;
    }

    public int getIncorrect() {
        return incorrect;
    }

    public int getCorrectTime() {
        return correctTime;
    }

    public int getIncorrectTime() {
        return incorrectTime;
    }
}
