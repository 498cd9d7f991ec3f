/*
 * Carries a payment reply decoded by Gson: auth status, status and message, amount and transaction
 * id as strings, an error message, and a block status with its text. The two block fields are
 * private while the rest are public, yet each field has a getter.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class PaymentResponse implements JsonModel {

    /**
     * Boolean wrapper, so it is null when the key is missing, and unboxing it needs a null check.
     */
    @SerializedName("auth_status")
    public Boolean authStatus;

    @SerializedName("message")
    public String message;

    @SerializedName("status")
    public String status;

    /**
     * The amount stays text; nothing here converts it to a number.
     */
    @SerializedName("amount")
    public String amount;

    @SerializedName("transact_id")
    public String transactId;

    @SerializedName("error_msg")
    public String errorMsg;

    @SerializedName("block_status")
    private String blockStatus;

    @SerializedName("block_text")
    private String blockText;

    public String getBlockStatus() {
        return blockStatus;
    }

    public String getBlockText() {
        return blockText;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((PaymentResponse)obj);
    }

    public int compareWith(PaymentResponse obj) {
        return 0;
    }

    public String getTransactId() {
        return transactId;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getAuthStatus() {
        return authStatus;
    }
}
