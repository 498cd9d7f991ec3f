/*
 * Wraps a response whose "data" array becomes options, each an "id" and "name" string. Gson fills
 * the fields by their annotated keys, and the getters return them unchanged.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OptionList implements JsonModel {

    @SerializedName("data")
    public ArrayList<Option> options;

    public ArrayList<Option> getOptions() {
        return options;
    }

    /**
     * Inner class: each Option is tied to its enclosing OptionList; compareTo casts to Option, and
     * compare returns 0 for any argument.
     */
    public class Option implements JsonModel {

        @SerializedName("id")
        public String optionId;

        @SerializedName("name")
        public String name;

        public int compare(Option option) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compare((Option) o);
        }

        public String getOptionId() {
            return optionId;
        }

        public String getName() {
            return name;
        }
    }

    public int compare(OptionList optionList) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((OptionList) o);
    }
}
