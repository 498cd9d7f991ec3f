/*
 * Holds two lists of single-string items, one read from the info array and one from the tnc array,
 * both using the same InfoItem type.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class InfoTerms implements JsonModel {

    public class InfoItem implements JsonModel {

        @SerializedName("value")
        public String value;

        public String getValue() {
            return value;
        }

        @Override
        public int compareTo(Object another) {
            return compareValue((InfoItem) another);
        }

        public int compareValue(InfoItem another) {
            return 0;
        }
    }

    @SerializedName("info")
    public ArrayList<InfoItem> infoItems;

    /**
     * Shares InfoItem with infoItems, so each element here reads only its value key, and Gson
     * drops any other key in a tnc element.
     */
    @SerializedName("tnc")
    public ArrayList<InfoItem> termsItems;

    public ArrayList<InfoItem> getInfoItems() {
        return infoItems;
    }

    public ArrayList<InfoItem> getTermsItems() {
        return termsItems;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((InfoTerms) another);
    }

    public int compareValue(InfoTerms another) {
        return 0;
    }
}
