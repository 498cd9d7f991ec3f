/*
 * Wraps a reply with a single "success" key as a boxed Boolean, which stays null when the key is
 * absent.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class SuccessResponse implements JsonModel {

    @SerializedName("success")
    public Boolean success;

    public Boolean getSuccess() {
        return success;
    }

    public int compareTo(SuccessResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((SuccessResponse) o);
    }
}
