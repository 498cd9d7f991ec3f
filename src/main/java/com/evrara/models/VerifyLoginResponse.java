package com.evrara.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to an OTP login: status "true" with the user's ids, name and new session id.
 */
public class VerifyLoginResponse extends BaseResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("session_id")
    public String sessionId;

    @SerializedName("account_type")
    public String accountType;

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccountType() {
        return accountType;
    }
}
