/*
 * Carries app-wide settings from a Gson-decoded reply: status and message, a title, three social
 * links, a code, a refer message, and a block status with its text. Every getter returns its field
 * unchanged, and comparisons always report equality.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class AppSettings implements JsonModel {

    @SerializedName("status")
    public String status;

    /**
     * A Boolean wrapper, so it is null when the key is absent, and callers that unbox it to
     * boolean would get a NullPointerException.
     */
    @SerializedName("auth_status")
    public Boolean authStatus;

    @SerializedName("message")
    public String message;

    @SerializedName("title")
    public String title;

    @SerializedName("facebook")
    public String facebook;

    @SerializedName("whatsapp")
    public String whatsapp;

    @SerializedName("twitter")
    public String twitter;

    @SerializedName("block_status")
    public String blockStatus;

    @SerializedName("block_text")
    public String blockText;

    @SerializedName("refer_message")
    public String referMessage;

    public String getReferMessage() {
        return referMessage;
    }

    public String getBlockText() {
        return blockText;
    }

    public String getBlockStatus() {
        return blockStatus;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getAuthStatus() {
        return authStatus;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getCode() {
        return code;
    }

    /**
     * Declared after its getter, which Java allows. Gson maps it from "code" like the other
     * fields.
     */
    @SerializedName("code")
    public String code;

    @Override
    public int compareTo(Object obj) {
        return compareWith((AppSettings)obj);
    }

    public int compareWith(AppSettings obj) {
        return 0;
    }
}
