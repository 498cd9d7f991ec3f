/*
 * Wraps a response whose "data" array becomes id/name items. Gson fills the public fields by their
 * annotated keys, and callers read them through getItems and each item's getters.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemList implements JsonModel {

    @SerializedName("data")
    public ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return items;
    }

    public class Item implements JsonModel {

        @SerializedName("id")
        public String itemId;

        @SerializedName("name")
        public String name;

        public int compare(Item item) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            // Casts to Item, so any other type throws ClassCastException; compare returns 0 for
            // every item.
            return compare((Item) o);
        }

        public String getItemId() {
            return itemId;
        }

        public String getName() {
            return name;
        }
    }

    public int compare(ItemList itemList) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((ItemList) o);
    }
}
