/*
 * Holds three lists of name/id items, for class, subject and board filters, decoded from the
 * "class", "subejcts" and "boards" keys. The getters return the stored lists directly, and a
 * missing key leaves its list null.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubjectFilters implements JsonModel {
    /**
     * Elements use the type NamedItemList.NamedItem, not the NamedItem declared in this file.
     */
    @SerializedName("class") public ArrayList<NamedItemList.NamedItem> classes;
    /**
     * The key string reads "subejcts", and Gson matches it exactly; a reply using any other
     * spelling leaves this list null.
     */
    @SerializedName("subejcts") public ArrayList<NamedItemList.NamedItem> subjects;
    @SerializedName("boards") public ArrayList<NamedItemList.NamedItem> boards;

    /**
     * Always returns 0, so sorting filter sets leaves their order unchanged.
     */
    public int compareTo(SubjectFilters other) {
        return 0;
    }

    public ArrayList<NamedItemList.NamedItem> getClasses() {
        return classes;
    }

    public ArrayList<NamedItemList.NamedItem> getSubjects() {
        return subjects;
    }

    public ArrayList<NamedItemList.NamedItem> getBoards() {
        return boards;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((SubjectFilters) o);
    }

    public class NamedItem implements JsonModel {
        @SerializedName("name") public String name;
        @SerializedName("id") public String id;

        public int compareTo(NamedItem other) {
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
            return compareTo((NamedItem) o);
        }
    }
}
