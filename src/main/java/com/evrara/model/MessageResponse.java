/*
 * Decodes a flat JSON object with two optional strings, "content" and "message". Either one stays
 * null when its key is missing, and compareTo always reports equality.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class MessageResponse implements JsonModel {
    @SerializedName("content") public String content;
    @SerializedName("message") public String message;

    public int compareTo(MessageResponse other) {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((MessageResponse) o);
    }
}
