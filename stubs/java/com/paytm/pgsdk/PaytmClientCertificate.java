// Stand-in for the Paytm SDK's PaytmClientCertificate (com.paytm.pgsdk.PaytmClientCertificate); the app passes none.
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
