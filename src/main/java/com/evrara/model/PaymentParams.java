/*
 * Holds payment request parameters from one JSON object: customer and order ids, plus merchant,
 * channel, email, mobile, industry type and website values under upper-case keys. Each getter
 * returns its field unchanged.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class PaymentParams implements JsonModel {

    @SerializedName("cust_id")
    public String customerId;

    @SerializedName("order_id")
    public String orderId;

    /**
     * Upper-case JSON keys map to camel-case fields only through these annotations, so renaming a
     * key here changes what Gson reads.
     */
    @SerializedName("MID")
    public String merchantId;

    @SerializedName("CHANNEL_ID")
    public String channelId;

    @SerializedName("EMAIL")
    public String email;

    @SerializedName("MOBILE_NO")
    public String mobileNo;

    /**
     * No getter exists for this value, so code reads the public field directly.
     */
    @SerializedName("INDUSTRY_TYPE_ID")
    public String industryTypeId;

    @SerializedName("WEBSITE")
    public String website;

    public int compare(PaymentParams paymentParams) {
        return 0;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getMerchantId() {
        return merchantId;
    }

    @Override
    public int compareTo(Object o) {
        return compare((PaymentParams) o);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getWebsite() {
        return website;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getOrderId() {
        return orderId;
    }
}
