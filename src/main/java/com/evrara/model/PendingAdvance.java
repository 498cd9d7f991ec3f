/*
 * Lists pending advance payments from the pending_advance array; each entry gives a product id, a
 * product name and an amount, all as strings.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class PendingAdvance implements JsonModel {

    public class AdvancePayment implements JsonModel {

        /**
         * No getter exposes productId, so callers read the public field directly.
         */
        @SerializedName("product_id")
        public String productId;

        @SerializedName("product_name")
        public String productName;

        /**
         * Kept as the string the server sends; parse it before any arithmetic, and expect a
         * NumberFormatException on non-numeric text.
         */
        @SerializedName("amount")
        public String amount;

        public String getProductName() {
            return productName;
        }

        public String getAmount() {
            return amount;
        }

        @Override
        public int compareTo(Object another) {
            return compareValue((AdvancePayment) another);
        }

        public int compareValue(AdvancePayment another) {
            return 0;
        }
    }

    @SerializedName("pending_advance")
    public ArrayList<AdvancePayment> pendingAdvances;

    public ArrayList<AdvancePayment> getPendingAdvances() {
        return pendingAdvances;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((PendingAdvance) another);
    }

    public int compareValue(PendingAdvance another) {
        return 0;
    }
}
