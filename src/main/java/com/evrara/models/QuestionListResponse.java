/*
 * Maps the mentor questions reply onto a list of Question entries, each an id and its question
 * text, with the list starting empty.
 */
package com.evrara.models;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The questions a mentor rates a mentee on.
 */
public class QuestionListResponse extends BaseResponse {

    /**
     * Starts as an empty list rather than null, so having no questions needs no null check.
     */
    @SerializedName("questions")
    public ArrayList<Question> questions = new ArrayList<>();

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public static class Question implements JsonModel {

        @SerializedName("question_id")
        public String questionId;

        /**
         * The JSON key is "question" while the field is questionText; the annotation alone ties
         * them, so it must be kept if the field is renamed.
         */
        @SerializedName("question")
        public String questionText;

        public String getQuestionId() {
            return questionId;
        }

        public String getQuestionText() {
            return questionText;
        }

        /**
         * Casts to Question, so another type throws ClassCastException; all questions compare
         * equal.
         */
        @Override
        public int compareTo(Object another) {
            return compareWith((Question) another);
        }

        public int compareWith(Question o) {
            return 0;
        }
    }
}
