/*
 * Holds a list of name/value string pairs that Gson parses from the info array, each pair being an
 * InfoPair inner object.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class InfoList implements JsonModel {

    public class InfoPair implements JsonModel {

        @SerializedName("name")
        public String name;

        @SerializedName("value")
        public String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int compareTo(Object another) {
            return compareValue((InfoPair) another);
        }

        /**
         * Pairs always tie, so nothing here orders them by name.
         */
        public int compareValue(InfoPair another) {
            return 0;
        }
    }

    /**
     * Null when info is absent; element order follows the JSON array.
     */
    @SerializedName("info")
    public ArrayList<InfoPair> infoPairs;

    public ArrayList<InfoPair> getInfoPairs() {
        return infoPairs;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((InfoList) another);
    }

    public int compareValue(InfoList another) {
        return 0;
    }
}
