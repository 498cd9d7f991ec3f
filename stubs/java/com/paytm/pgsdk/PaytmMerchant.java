// Stand-in for the Paytm SDK's PaytmMerchant (com.paytm.pgsdk.PaytmMerchant): the merchant's checksum URLs, which the stand-in never calls.
package com.paytm.pgsdk;

public class PaytmMerchant {
    public PaytmMerchant(String checksumGenerationURL, String checksumVerificationURL) {
    }
}
