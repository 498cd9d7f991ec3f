/*
 * Maps one chat reply onto fields through Gson keys; the msg key fills message, and the private
 * new_check integer stays 0 when its key is missing.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;

public class ChatMessage implements JsonModel {

    @SerializedName("status")
    public String status;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("builder")
    public String builder;

    @SerializedName("msg")
    public String message;

    /**
     * Private, unlike its neighbours, so callers read it only through getNewCheck; Gson still
     * fills it by reflection.
     */
    @SerializedName("new_check")
    private int newCheck;

    @SerializedName("photo")
    public String photo;

    public int getNewCheck() {
        return newCheck;
    }

    public String getPhoto() {
        return photo;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getBuilder() {
        return builder;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int compareTo(Object another) {
        // The cast runs first, so comparing against another model type throws ClassCastException
        // instead of returning 0.
        return compareValue((ChatMessage) another);
    }

    public int compareValue(ChatMessage another) {
        return 0;
    }
}
