/*
 * Maps the payments reply onto a list of PaymentItem entries: event name, amount, payment date and
 * status, all kept as text.
 */
package com.evrara.models;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The tutor's event payments.
 */
public class PaymentListResponse extends BaseResponse {

    /**
     * Has no default value, so it stays null until the reply sets it; callers should check before
     * iterating.
     */
    @SerializedName("payments")
    public ArrayList<PaymentItem> payments;

    public ArrayList<PaymentItem> getPayments() {
        return payments;
    }

    public static class PaymentItem implements JsonModel {

        @SerializedName("event_name")
        public String eventName;

        /**
         * Text, not a number, so any sum or comparison of amounts has to parse it first.
         */
        @SerializedName("amount")
        public String amount;

        @SerializedName("payment_date")
        public String paymentDate;

        @SerializedName("status")
        public String status;

        public String getEventName() {
            return eventName;
        }

        public String getAmount() {
            return amount;
        }

        public String getPaymentDate() {
            return paymentDate;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Casts to PaymentItem, so another type throws ClassCastException; compareWith returns 0
         * for every pair, so the reply's order is kept.
         */
        @Override
        public int compareTo(Object another) {
            return compareWith((PaymentItem) another);
        }

        public int compareWith(PaymentItem o) {
            return 0;
        }
    }
}
