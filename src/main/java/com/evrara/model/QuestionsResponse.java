/*
 * Decodes a "Questions" array of multiple-choice items, each with an id, the question text, four
 * option strings and a section label. The options sit in four separate fields rather than a list,
 * so code that walks them must read option1 through option4 in turn. Both classes are
 * Serializable.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionsResponse implements JsonModel, Serializable {
    @SerializedName("Questions") public ArrayList<Question> questions;

    public int compareTo(QuestionsResponse other) {
        return 0;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((QuestionsResponse) o);
    }

    public class Question implements JsonModel, Serializable {
        @SerializedName("id") public String id;
        /**
         * The JSON key "qes" maps to text, and only the annotation ties them together.
         */
        @SerializedName("qes") public String text;
        /**
         * There are exactly four option slots. A question sent with fewer leaves the unused fields
         * null, and Gson ignores any extra key such as a fifth option.
         */
        @SerializedName("opt1") public String option1;
        @SerializedName("opt2") public String option2;
        @SerializedName("opt3") public String option3;
        @SerializedName("opt4") public String option4;
        /**
         * The section is free text, and any grouping of questions by it is up to the callers.
         */
        @SerializedName("section") public String section;

        public int compareTo(Question other) {
            return 0;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getOption1() {
            return option1;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((Question) o);
        }

        public String getOption2() {
            return option2;
        }

        public String getOption3() {
            return option3;
        }

        public String getOption4() {
            return option4;
        }

        public String getSection() {
            return section;
        }
    }
}
