/*
 * Holds the result of a refund check: a success flag, an eligibility flag from refund_eligibility,
 * and payment records from the result array. Both flags are primitive booleans, so an absent key
 * reads as false and cannot be told apart from an explicit false.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class RefundResponse implements JsonModel {

    public class PaymentRecord implements JsonModel {

        /**
         * Each record keeps its id, amount, pay mode and paid date as strings, exactly as sent.
         */
        @SerializedName("id")
        public String paymentId;

        @SerializedName("amount")
        public String amount;

        @SerializedName("pay_mode")
        public String payMode;

        @SerializedName("paid_date")
        public String paidDate;

        public String getPaymentId() {
            return paymentId;
        }

        public String getAmount() {
            return amount;
        }

        public String getPayMode() {
            return payMode;
        }

        public String getPaidDate() {
            return paidDate;
        }

        @Override
        public int compareTo(Object another) {
            return compareValue((PaymentRecord) another);
        }

        public int compareValue(PaymentRecord another) {
            return 0;
        }
    }

    @SerializedName("status")
    public boolean status;

    @SerializedName("refund_eligibility")
    public boolean refundEligible;

    /**
     * The key is result, singular, while the field and getter names are plural.
     */
    @SerializedName("result")
    public ArrayList<PaymentRecord> results;

    public ArrayList<PaymentRecord> getResults() {
        return results;
    }

    /**
     * Returns false both when the server says the refund is not eligible and when
     * refund_eligibility is missing.
     */
    public boolean getRefundEligible() {
        return refundEligible;
    }

    public boolean getStatus() {
        return status;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((RefundResponse) another);
    }

    public int compareValue(RefundResponse another) {
        return 0;
    }
}
