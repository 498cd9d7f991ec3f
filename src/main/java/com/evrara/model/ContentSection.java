/*
 * Represents one titled block of content, where "title" is a string and "content" is an array of
 * rule entries, each carrying a single "rules" string. The getters return the stored title and
 * list unchanged.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContentSection implements JsonModel {

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public ArrayList<ContentRule> contents;

    public int compare(ContentSection contentSection) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((ContentSection) o);
    }

    public ArrayList<ContentRule> getContents() {
        return contents;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Non-static inner class, so each rule entry is tied to its enclosing ContentSection instance.
     */
    public class ContentRule implements JsonModel {

        @SerializedName("rules")
        public String rules;

        public int compare(ContentRule contentRule) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compare((ContentRule) o);
        }

        public String getRules() {
            return rules;
        }
    }

}
