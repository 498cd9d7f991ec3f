/*
 * Decodes a test report: a list of questions, each with its text and an int correctness flag, plus
 * a played-test count, description, note, title and an int last-report flag. Gson fills the fields
 * by key, the getters return them as parsed, and every compareTo returns 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ReportResponse implements JsonModel {

    @SerializedName("report")
    public ArrayList<ReportQuestion> report;

    @SerializedName("test_played")
    public int testPlayed;

    @SerializedName("description")
    public String description;

    @SerializedName("note")
    public String note;

    @SerializedName("report_title")
    public String reportTitle;

    /**
     * Int flag; 0 when the key is missing, which cannot be told apart from an explicit 0.
     */
    @SerializedName("is_last")
    public int isLast;

    public String getReportTitle() {
        return reportTitle;
    }

    public String getDescription() {
        return description;
    }

    public int getIsLast() {
        return isLast;
    }

    public int getTestPlayed() {
        return testPlayed;
    }

    public String getNote() {
        return note;
    }

    public ArrayList<ReportQuestion> getReport() {
        return report;
    }

    public int compareTo(ReportResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((ReportResponse) o);
    }

    public class ReportQuestion implements JsonModel {

        /**
         * The JSON key is "qes"; only SerializedName ties it to this differently named field.
         */
        @SerializedName("qes")
        public String question;

        @SerializedName("is_correct")
        public int isCorrect;

        public String getQuestion() {
            return question;
        }

        public int getIsCorrect() {
            return isCorrect;
        }

        public int compareTo(ReportQuestion other) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((ReportQuestion) o);
        }
    }
}
