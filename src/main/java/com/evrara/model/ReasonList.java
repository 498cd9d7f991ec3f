/*
 * Wraps a response whose "reasons" array becomes a list of id/name entries. Gson fills the fields
 * by their annotated keys, and callers read them through getReasons and each reason's getters.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReasonList implements JsonModel {

    @SerializedName("reasons")
    public ArrayList<Reason> reasons;

    public ArrayList<Reason> getReasons() {
        return reasons;
    }

    /**
     * Inner class: each Reason keeps a reference to its enclosing ReasonList; compareTo casts to
     * Reason, and compare returns 0.
     */
    public class Reason implements JsonModel {

        @SerializedName("id")
        public String reasonId;

        @SerializedName("name")
        public String name;

        public int compare(Reason reason) {
            return 0;
        }

        public String getReasonId() {
            return reasonId;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Object o) {
            return compare((Reason) o);
        }
    }

    public int compare(ReasonList reasonList) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((ReasonList) o);
    }
}
