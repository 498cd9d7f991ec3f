/*
 * Wraps a JSON response whose "data" array becomes a list of choices, each an id and a name
 * string. Gson fills the fields by their @SerializedName keys, and callers read them through the
 * getters.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChoiceList implements JsonModel {

    @SerializedName("data")
    public ArrayList<Choice> choices;

    public ArrayList<Choice> getChoices() {
        return choices;
    }

    public class Choice implements JsonModel {

        @SerializedName("id")
        public String choiceId;

        @SerializedName("name")
        public String name;

        public int compare(Choice choice) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            // Casts to Choice before delegating, so passing another type throws
            // ClassCastException; compare returns 0, so every pair of choices compares equal.
            return compare((Choice) o);
        }

        public String getChoiceId() {
            return choiceId;
        }

        public String getName() {
            return name;
        }
    }

    public int compare(ChoiceList choiceList) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((ChoiceList) o);
    }
}
