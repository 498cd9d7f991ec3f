/*
 * Decodes an orders reply: a boxed auth flag, a message, and a list of orders, each holding its
 * id, card name, expiry date, creation date, amount, status, request id and failure reason as
 * strings. Gson writes straight into the fields, private ones included, so the getters are the
 * only way callers read order data. Amounts and dates stay as the server's text and are not
 * parsed.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class OrdersResponse implements JsonModel {

    /**
     * Boxed Boolean: null when "auth_status" is missing, so unboxing it directly would throw
     * NullPointerException.
     */
    @SerializedName("auth_status")
    public Boolean authStatus;

    @SerializedName("message")
    public String message;

    @SerializedName("orders")
    private ArrayList<Order> orders;

    public Boolean getAuthStatus() {
        return authStatus;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public int compareTo(OrdersResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((OrdersResponse) o);
    }

    public class Order implements JsonModel {

        @SerializedName("order_id")
        private String orderId;

        @SerializedName("card_name")
        private String cardName;

        @SerializedName("expiry_date")
        private String expiryDate;

        @SerializedName("date_created")
        private String dateCreated;

        @SerializedName("amount")
        private String amount;

        @SerializedName("status")
        private String status;

        @SerializedName("request_id")
        private String requestId;

        /**
         * Null when the reply has no "failure_reason" key, as with any absent string key.
         */
        @SerializedName("failure_reason")
        private String failureReason;

        public String getFailureReason() {
            return failureReason;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getCardName() {
            return cardName;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public String getDateCreated() {
            return dateCreated;
        }

        public String getAmount() {
            return amount;
        }

        public String getRequestId() {
            return requestId;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Every pair of orders compares equal, so sorting cannot put them in any order.
         */
        public int compareTo(Order other) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((Order) o);
        }
    }
}
