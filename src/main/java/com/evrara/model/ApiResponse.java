/*
 * Decodes a reply with a numeric status code, a message and a type string through Gson key
 * mappings. compareTo casts its argument and, through compareWith, always returns 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class ApiResponse implements JsonModel {

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("type")
    public String type;

    public int getStatus() {
        return status;
    }

    public int compareWith(ApiResponse obj) {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((ApiResponse)obj);
    }
}
