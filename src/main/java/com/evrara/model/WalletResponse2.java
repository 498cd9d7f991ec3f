/*
 * Holds a Gson-decoded, Serializable reply with a query id, a wallet-balance availability flag, a
 * status and a message.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WalletResponse2 implements JsonModel, Serializable {
    @SerializedName("query_id")
    public String queryId;

    /**
     * Boolean wrapper, so it is null when the key is missing.
     */
    @SerializedName("wallet_balance_availability")
    public Boolean walletBalanceAvailability;

    public String getQueryId() {
        return queryId;
    }

    public Boolean getWalletBalanceAvailability() {
        return walletBalanceAvailability;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((WalletResponse2)obj);
    }

    public int compareWith(WalletResponse2 obj) {
        return 0;
    }

    @SerializedName("status")
    public String status;

    public String getStatus() {
        return status;
    }

    /**
     * Declared last yet returned by getMsg above, since field order does not matter in Java.
     */
    @SerializedName("msg")
    public String msg;
}
