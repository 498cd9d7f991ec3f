/*
 * Decodes a list of test types, each with a section name, status, mandatory marker and int time,
 * all filled by Gson by key. Both the reply and its entries are Serializable, and the getters
 * return the parsed values.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class TestTypesResponse implements JsonModel, Serializable {

    @SerializedName("test_types")
    public ArrayList<TestType> testTypes;

    public ArrayList<TestType> getTestTypes() {
        return testTypes;
    }

    public int compareTo(TestTypesResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((TestTypesResponse) o);
    }

    public class TestType implements JsonModel, Serializable {

        @SerializedName("section")
        public String section;

        @SerializedName("status")
        public String status;

        /**
         * Int; 0 when "time" is missing.
         */
        @SerializedName("time")
        public int time;

        /**
         * Kept as a string rather than a boolean, so checks on it compare its text.
         */
        @SerializedName("mandatory")
        public String mandatory;

        public String getMandatory() {
            return mandatory;
        }

        public int getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }

        public String getSection() {
            return section;
        }

        /**
         * Every pair of test types compares equal.
         */
        public int compareTo(TestType other) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((TestType) o);
        }
    }
}
