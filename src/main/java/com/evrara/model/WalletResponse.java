/*
 * Holds a wallet reply: status, balance, block text, message, query points, redemption permission
 * with its message, and auth status. Two fields, blockText and queryPoints, are private and
 * readable only through getters; the others are also public.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;

public class WalletResponse implements JsonModel {

    @SerializedName("status")
    public String  status;

    /**
     * Stored as the text sent; parse it before comparing amounts.
     */
    @SerializedName("balance")
    public String  balance;

    @SerializedName("auth_status")
    public Boolean authStatus;

    @SerializedName("block_text")
    private String  blockText;

    @SerializedName("message")
    public String  message;

    @SerializedName("query_points")
    private String  queryPoints;

    /**
     * Boxed like authStatus, so a missing key gives null rather than false, and unboxing that
     * null, as in if (getRedemptionAllowed()), throws NullPointerException.
     */
    @SerializedName("is_redemption_allowed")
    public Boolean redemptionAllowed;

    @SerializedName("redemption_permission_message")
    public String  redemptionMessage;

    public String getQueryPoints() {
        return queryPoints;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getAuthStatus() {
        return authStatus;
    }

    public Boolean getRedemptionAllowed() {
        return redemptionAllowed;
    }

    public String getRedemptionMessage() {
        return redemptionMessage;
    }

    public String getStatus() {
        return status;
    }

    public String getBlockText() {
        return blockText;
    }

    public String getBalance() {
        return balance;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((WalletResponse) another);
    }

    public int compareValue(WalletResponse another) {
        return 0;
    }
}
