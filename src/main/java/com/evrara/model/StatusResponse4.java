/*
 * Decodes a reply that carries only a status string. compareTo casts its argument to this type,
 * and compareWith always returns 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class StatusResponse4 implements JsonModel {

    @SerializedName("status")
    public String status;

    public String getStatus() {
        return status;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((StatusResponse4)obj);
    }

    public int compareWith(StatusResponse4 obj) {
        return 0;
    }
}
