/*
 * Decodes a question bank: a "questions" array of items, each with an id, an images string, the
 * question text and a list of answer options. Each option carries an id, its text and an int
 * correctness flag. All three classes are Serializable as well as JsonModel, so a parsed bank can
 * be written with Java serialization as one object graph. Each nested class is non-static, so
 * every item and option holds a reference to the object that encloses it.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionBankResponse implements JsonModel, Serializable {
    @SerializedName("questions") private ArrayList<QuestionItem> questions;

    public int compareTo(QuestionBankResponse other) {
        return 0;
    }

    public ArrayList<QuestionItem> getQuestions() {
        return questions;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((QuestionBankResponse) o);
    }

    /**
     * A non-static inner class, so Java serialization of an item also writes its hidden reference
     * to the enclosing QuestionBankResponse. That works because the outer class is Serializable
     * too.
     */
    public class QuestionItem implements JsonModel, Serializable {
        @SerializedName("question_id") public String questionId;
        /**
         * Held as one string, and nothing here splits it into parts.
         */
        @SerializedName("question_images") public String questionImages;
        @SerializedName("question") public String question;
        @SerializedName("answers") private ArrayList<AnswerOption> answers;

        public int compareTo(QuestionItem other) {
            return 0;
        }

        public String getQuestionId() {
            return questionId;
        }

        public String getQuestionImages() {
            return questionImages;
        }

        public String getQuestion() {
            return question;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((QuestionItem) o);
        }

        public ArrayList<AnswerOption> getAnswers() {
            return answers;
        }

        public class AnswerOption implements JsonModel, Serializable {
            @SerializedName("answer_id") public String answerId;
            @SerializedName("answer") public String answer;
            /**
             * Stored as an int that nothing here limits to any range; an absent key gives 0.
             */
            @SerializedName("is_correct") public int isCorrect;

            public int compareTo(AnswerOption other) {
                return 0;
            }

            public String getAnswerId() {
                return answerId;
            }

            public String getAnswer() {
                return answer;
            }

            /**
             * Exposes isCorrect under a different getter name and returns the raw int, not a
             * boolean.
             */
            public int getCorrectFlag() {
                return isCorrect;
            }

            @Override
            public int compareTo(Object o) {
                return compareTo((AnswerOption) o);
            }
        }
    }
}
