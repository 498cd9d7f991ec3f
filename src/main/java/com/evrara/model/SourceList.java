/*
 * Holds a list of sources, each with an id and a name, decoded by Gson from the "src" key into
 * private fields. Comparisons always return 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SourceList implements JsonModel {

    /**
     * Mapped from "src" and null when that key is absent. getSources returns this same list.
     */
    @SerializedName("src")
    private ArrayList<Source> sources;

    public ArrayList<Source> getSources() {
        return sources;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((SourceList)obj);
    }

    public int compareWith(SourceList obj) {
        return 0;
    }

    public class Source implements JsonModel {

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Object obj) {
            // Throws ClassCastException for an argument that is not a Source.
            return compareWith((Source)obj);
        }

        public int compareWith(Source obj) {
            return 0;
        }
    }
}
