/*
 * Maps the transfer history reply onto HistoryItem entries: amount, transfer date, reference id
 * and status, all kept as text.
 */
package com.evrara.models;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The bank transfers made to the tutor.
 */
public class TransferHistoryResponse extends BaseResponse {

    /**
     * Has no default value, so it stays null until the reply sets it; check for null before
     * iterating.
     */
    @SerializedName("history")
    public ArrayList<HistoryItem> history;

    public ArrayList<HistoryItem> getHistory() {
        return history;
    }

    public static class HistoryItem implements JsonModel {

        /**
         * Text, not a number, so any total or comparison of amounts has to parse it first.
         */
        @SerializedName("amount")
        public String amount;

        @SerializedName("transfer_date")
        public String transferDate;

        @SerializedName("reference_id")
        public String referenceId;

        @SerializedName("status")
        public String status;

        public String getAmount() {
            return amount;
        }

        public String getTransferDate() {
            return transferDate;
        }

        public String getReferenceId() {
            return referenceId;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Casts to HistoryItem, so another type throws ClassCastException; compareWith reports
         * every pair as equal, so a sort keeps the reply's order.
         */
        @Override
        public int compareTo(Object another) {
            return compareWith((HistoryItem) another);
        }

        public int compareWith(HistoryItem o) {
            return 0;
        }
    }
}
