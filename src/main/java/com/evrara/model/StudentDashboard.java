/*
 * Models a student's dashboard decoded by Gson: status, student, class, board and an int play
 * status, plus subject details. Each SubjectDetail has an id, a name, an image and a list of
 * ExamDetail entries, and each ExamDetail pairs an exam id with an int attempt count. Callers go
 * down from getSubjectDetails through getExamDetails. Every compareTo casts to its own type and
 * gets 0 from compareWith.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StudentDashboard implements JsonModel {

    @SerializedName("status")
    public String status;

    @SerializedName("student")
    public String student;

    /**
     * Named className because class is a Java keyword; the JSON key is still "class".
     */
    @SerializedName("class")
    public String className;

    @SerializedName("board")
    public String board;

    /**
     * Decodes as 0 if the key is missing, as any int field here does.
     */
    @SerializedName("play_status")
    public int playStatus;

    public String getStudent() {
        return student;
    }

    public String getClassName() {
        return className;
    }

    public String getBoard() {
        return board;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((StudentDashboard)obj);
    }

    public int compareWith(StudentDashboard obj) {
        return 0;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    /**
     * Declared after the getters, which Java allows whatever the field order. Null if the reply
     * lacks "subject_details".
     */
    @SerializedName("subject_details")
    public ArrayList<SubjectDetail> subjectDetails;

    public ArrayList<SubjectDetail> getSubjectDetails() {
        return subjectDetails;
    }

    public String getStatus() {
        return status;
    }

    public class SubjectDetail implements JsonModel {

        @SerializedName("subject_id")
        public String subjectId;

        @SerializedName("subject_name")
        public String subjectName;

        @SerializedName("subject_image")
        public String subjectImage;

        /**
         * Read from the singular key "exam_detail" and returned as this same list, not a copy.
         */
        @SerializedName("exam_detail")
        public ArrayList<ExamDetail> examDetails;

        public String getSubjectImage() {
            return subjectImage;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        @Override
        public int compareTo(Object obj) {
            return compareWith((SubjectDetail)obj);
        }

        public int compareWith(SubjectDetail obj) {
            return 0;
        }

        public ArrayList<ExamDetail> getExamDetails() {
            return examDetails;
        }

        public class ExamDetail implements JsonModel {
            @SerializedName("exam_id")
            public String examId;

            /**
             * An int, so a missing key decodes as 0 attempts.
             */
            @SerializedName("user_attempt")
            public int userAttempt;

            public String getExamId() {
                return examId;
            }

            public int getUserAttempt() {
                return userAttempt;
            }

            @Override
            public int compareTo(Object obj) {
                return compareWith((ExamDetail) obj);
            }

            public int compareWith(ExamDetail obj) {
                return 0;
            }
        }
    }
}
