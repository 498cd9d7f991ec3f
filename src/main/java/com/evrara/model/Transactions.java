/*
 * Splits transactions into "debit" and "credit" lists decoded by Gson. Both lists use the same
 * Transaction type, which holds detail, date and amount strings.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Transactions implements JsonModel {

    /**
     * Either list is null, not empty, when its key is absent, and the getters return the lists
     * themselves.
     */
    @SerializedName("debit")
    public ArrayList<Transaction> debit;

    @SerializedName("credit")
    public ArrayList<Transaction> credit;

    public ArrayList<Transaction> getDebit() {
        return debit;
    }

    public ArrayList<Transaction> getCredit() {
        return credit;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((Transactions)obj);
    }

    public int compareWith(Transactions obj) {
        return 0;
    }

    public class Transaction implements JsonModel {
        @SerializedName("detail")
        public String detail;

        @SerializedName("date")
        public String date;

        /**
         * The amount stays text; nothing here parses or sums it.
         */
        @SerializedName("amount")
        public String amount;

        public String getDetail() {
            return detail;
        }

        public String getDate() {
            return date;
        }

        public String getAmount() {
            return amount;
        }

        @Override
        public int compareTo(Object obj) {
            // Casts, then calls compareWith, which always returns 0.
            return compareWith((Transaction)obj);
        }

        public int compareWith(Transaction obj) {
            return 0;
        }
    }
}
