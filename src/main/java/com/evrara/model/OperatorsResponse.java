/*
 * Reads an "Operator" array of name/id pairs from JSON into Operator objects. The list field is
 * private and is reached only through getOperators, which returns it directly.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OperatorsResponse implements JsonModel {
    /**
     * The key is the capitalised "Operator", and Gson matches keys case-sensitively, so a key that
     * differs only in case leaves this list null.
     */
    @SerializedName("Operator") private ArrayList<Operator> operators;

    public int compareTo(OperatorsResponse other) {
        return 0;
    }

    public ArrayList<Operator> getOperators() {
        return operators;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((OperatorsResponse) o);
    }

    public class Operator implements JsonModel {
        @SerializedName("name") public String name;
        @SerializedName("id") public String id;

        public int compareTo(Operator other) {
            return 0;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((Operator) o);
        }
    }
}
