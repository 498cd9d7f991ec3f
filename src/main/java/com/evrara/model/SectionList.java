/*
 * Models a sectioned list in which "data" holds sections, each with a "name", an "is_header"
 * integer and a "list" array of id/name entries. The classes nest three deep as inner classes, so
 * each SectionItem holds a Section reference, which in turn holds its SectionList.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SectionList implements JsonModel {

    @SerializedName("data")
    public  ArrayList<Section> sections;

    public int compare(SectionList sectionList) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((SectionList) o);
    }

    public ArrayList<Section> getSections() {
        return sections;
    }

    public class Section implements JsonModel {

        @SerializedName("name")
        public String name;

        @SerializedName("list")
        public ArrayList<SectionItem> items;

        /**
         * Kept as an int, not a boolean; getHeader returns the raw number, and a missing key gives
         * 0.
         */
        @SerializedName("is_header")
        public int header;

        public int compare(Section section) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compare((Section) o);
        }

        public int getHeader() {
            return header;
        }

        public String getName() {
            return name;
        }

        public ArrayList<SectionItem> getItems() {
            return items;
        }

        /**
         * Each entry pairs an "id" with a "name"; compareTo casts to SectionItem, and compare
         * returns 0 for any argument.
         */
        public class SectionItem implements JsonModel {

            @SerializedName("name")
            public String name;

            @SerializedName("id")
            public String itemId;

            public int compare(SectionItem sectionItem) {
                return 0;
            }

            @Override
            public int compareTo(Object o) {
                return compare((SectionItem) o);
            }

            public String getItemId() {
                return itemId;
            }

            public String getName() {
                return name;
            }
        }
    }
}
