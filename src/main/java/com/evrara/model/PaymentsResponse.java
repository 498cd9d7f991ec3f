/*
 * Decodes a list of payments, each with a demo id, amount, start and end dates, mode, reference id
 * and creation date held as strings, plus an error flag and a message at the top level. Gson fills
 * all fields by their keys, and the getters return them unchanged. Every compareTo, outer and
 * inner, returns 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class PaymentsResponse implements JsonModel {

    /**
     * Null when "payments" is absent; the getter returns this same list, so changes made through
     * it alter this object.
     */
    @SerializedName("payments")
    public ArrayList<Payment> payments;

    public ArrayList<Payment> getPayments() {
        return payments;
    }

    public int compareTo(PaymentsResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((PaymentsResponse) o);
    }

    public class Payment implements JsonModel {

        @SerializedName("demo_id")
        private String demoId;

        @SerializedName("amount")
        private String amount;

        @SerializedName("start_date")
        private String startDate;

        @SerializedName("end_date")
        private String endDate;

        @SerializedName("mode")
        private String mode;

        @SerializedName("reference_id")
        private String referenceId;

        @SerializedName("date_created")
        private String dateCreated;

        public String getDemoId() {
            return demoId;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getMode() {
            return mode;
        }

        public String getAmount() {
            return amount;
        }

        public String getReferenceId() {
            return referenceId;
        }

        public String getDateCreated() {
            return dateCreated;
        }

        public int compareTo(Payment other) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((Payment) o);
        }
    }

    // TWS_2021 envelope (course payment details)
    @SerializedName("error")
    public boolean error;

    @SerializedName("message")
    public String message;

    /**
     * Returns false both for a reply with "error": false and for one that lacks the key, because
     * the field is primitive.
     */
    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
