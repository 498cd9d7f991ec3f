/*
 * Wraps a response whose "data" array becomes named items, each holding an "id" and a "name"
 * string. Gson fills the public fields by these keys, and callers read them through getItems and
 * each item's getters.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NamedItemList implements JsonModel {

    @SerializedName("data")
    public ArrayList<NamedItem> items;

    public ArrayList<NamedItem> getItems() {
        return items;
    }

    /**
     * Non-static inner class, so every NamedItem holds a reference to the NamedItemList it belongs
     * to.
     */
    public class NamedItem implements JsonModel {

        @SerializedName("id")
        public String itemId;

        @SerializedName("name")
        public String name;

        public int compare(NamedItem namedItem) {
            return 0;
        }

        public String getItemId() {
            return itemId;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Object o) {
            return compare((NamedItem) o);
        }
    }

    public int compare(NamedItemList namedItemList) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((NamedItemList) o);
    }
}
