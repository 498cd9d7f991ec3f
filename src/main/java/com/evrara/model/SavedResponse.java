/*
 * Wraps a single "saved" string from a JSON reply. It stays null when the key is missing and is
 * never parsed as a boolean.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class SavedResponse implements JsonModel {
    @SerializedName("saved") public String saved;

    public int compareTo(SavedResponse other) {
        return 0;
    }

    public String getSaved() {
        return saved;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((SavedResponse) o);
    }
}
