/*
 * Holds one JSON object with "name" and "date" strings, both kept as raw text; compareTo casts to
 * DatedName, and compare returns 0 for any argument.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class DatedName implements JsonModel {

    @SerializedName("name")
    public String name;

    @SerializedName("date")
    public String date;

    public int compare(DatedName datedName) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((DatedName) o);
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }
}
