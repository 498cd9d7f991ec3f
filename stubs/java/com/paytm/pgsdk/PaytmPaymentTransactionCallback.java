// Stand-in for the Paytm SDK's PaytmPaymentTransactionCallback (com.paytm.pgsdk.PaytmPaymentTransactionCallback).
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {
    void networkNotAvailable();

    void onErrorLoadingWebPage(int errorCode, String errorMessage, String failingUrl);

    void onTransactionSuccess(Bundle response);

    void clientAuthenticationFailed(String errorMessage);

    void onTransactionFailure(String errorMessage, Bundle response);

    void onBackPressedCancelTransaction();

    void someUIErrorOccurred(String errorMessage);
}
