// Stand-in for the Paytm payment gateway SDK (com.paytm.pgsdk.PaytmPGService): no payment is ever taken, so every transaction is
// reported as not paid (onTransactionFailure, STATUS TXN_FAILURE). Only tests may switch it to paid, through testAnswersPaid.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class PaytmPGService {
    /** For tests only: true makes started transactions report TXN_SUCCESS. No app code sets it. */
    public static volatile boolean testAnswersPaid;

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public synchronized void initialize(PaytmOrder order, PaytmMerchant merchant, PaytmClientCertificate certificate) {
        this.order = order;
    }

    public synchronized void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                                     PaytmPaymentTransactionCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (order == null) {
            main.post(() -> callback.someUIErrorOccurred("The transaction was not initialized."));
            return;
        }
        boolean paid = testAnswersPaid;
        Map<String, String> params = order.getRequestParamMap();
        Bundle response = new Bundle();
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("MID", params.get("MID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        response.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
        response.putString("RESPMSG", paid ? "Txn Success" : "The payment was not completed.");
        main.post(() -> {
            if (paid) {
                callback.onTransactionSuccess(response);
            } else {
                callback.onTransactionFailure(response.getString("RESPMSG"), response);
            }
        });
    }
}
