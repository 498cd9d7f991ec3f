/*
 * Maps the students reply onto a list of Student entries, each holding the connect_id and
 * student_name values as text, on top of the shared BaseResponse flags.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.evrara.models.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The tutor's students by connect; connect id and name come encoded (see
 * com.evrara.codec.IdCodec).
 */
public class StudentsResponse extends BaseResponse {

    /**
     * Has no default value, so it stays null until the reply sets it; check for null before
     * iterating.
     */
    @SerializedName("students")
    public ArrayList<Student> students;

    public ArrayList<Student> getStudents() {
        return students;
    }

    public static class Student implements JsonModel {

        @SerializedName("connect_id")
        public String connectId;

        @SerializedName("student_name")
        public String studentName;

        public String getConnectId() {
            return connectId;
        }

        public String getStudentName() {
            return studentName;
        }

        /**
         * Casts to Student, so comparing with any other type throws ClassCastException;
         * compareWith reports every pair as equal (0), so a sort keeps the reply's order.
         */
        @Override
        public int compareTo(Object another) {
            return compareWith((Student) another);
        }

        public int compareWith(Student o) {
            return 0;
        }
    }
}
