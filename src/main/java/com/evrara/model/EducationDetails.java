/*
 * Describes one education record read by Gson, with every field private and exposed only through
 * getters; the uppercase EQ key feeds a boxed Boolean.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;

public class EducationDetails implements JsonModel {

    @SerializedName("degree")
    private String degree;

    @SerializedName("specification")
    private String specification;

    @SerializedName("course")
    private String course;

    @SerializedName("university_name")
    private String universityName;

    @SerializedName("year")
    private String year;

    /**
     * Boxed, so an absent EQ key stays null and callers can tell "not sent" from false; unboxing a
     * null result throws NullPointerException.
     */
    @SerializedName("EQ")
    private Boolean equivalence;

    public Boolean getEquivalence() {
        return equivalence;
    }

    public String getCourse() {
        return course;
    }

    public String getDegree() {
        return degree;
    }

    public String getSpecification() {
        return specification;
    }

    public String getUniversityName() {
        return universityName;
    }

    public String getYear() {
        return year;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((EducationDetails) another);
    }

    /**
     * Returns 0 for every argument, so a stable sort such as Collections.sort leaves records in
     * their original order.
     */
    public int compareValue(EducationDetails another) {
        return 0;
    }
}
