/*
 * Wraps a reply whose only mapped key is "status", kept as a string and read through getStatus;
 * compareTo returns 0 for any pair.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class SimpleStatusResponse implements JsonModel {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public int compareTo(SimpleStatusResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((SimpleStatusResponse) o);
    }
}
