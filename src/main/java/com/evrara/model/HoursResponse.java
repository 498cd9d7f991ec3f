/*
 * Parses the options under the "List" key, each a name, a value and an int selected flag, together
 * with a "net_hrs" string. The option list and the option fields are private and are read only
 * through getters, while net hours is also a public field.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HoursResponse implements JsonModel {
    /**
     * Private, unlike netHrs. Gson still fills it by reflection, and getList returns this same
     * instance.
     */
    @SerializedName("List") private ArrayList<Option> list;
    @SerializedName("net_hrs") public String netHrs;

    public int compareTo(HoursResponse other) {
        return 0;
    }

    public String getNetHrs() {
        return netHrs;
    }

    public ArrayList<Option> getList() {
        return list;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((HoursResponse) o);
    }

    public class Option implements JsonModel {
        @SerializedName("name") private String name;
        @SerializedName("value") private String value;
        /**
         * Parsed as an int, so it stays 0 when the key is missing, and a JSON value that is not a
         * number makes Gson's parse fail.
         */
        @SerializedName("selected") private int selected;

        public int compareTo(Option other) {
            return 0;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public int getSelected() {
            return selected;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((Option) o);
        }
    }
}
