package com.evrara.models;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope shared by the newer (TWS_2021) replies: an error flag with its error message, a success
 * flag and a message. Missing flags read as false.
 */
public class BaseResponse implements JsonModel {

    @SerializedName("error")
    public boolean error;

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    @SerializedName("error_message")
    public String errorMessage;

    public boolean isError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public int compareTo(Object another) {
        return compareWith((BaseResponse) another);
    }

    public int compareWith(BaseResponse o) {
        return 0;
    }
}
