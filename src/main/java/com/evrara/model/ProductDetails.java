/*
 * Holds one product's details as the server sends them: names and descriptions, pricing fields for
 * a custom price range and denominations, mobile terms text, a range, images, and the block
 * status, block text, success and message keys that other replies also carry. Every field is a
 * private string except the boxed success flag; Gson fills them by key and the getters return them
 * unchanged.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class ProductDetails implements JsonModel {

    @SerializedName("description")
    private String description;

    @SerializedName("name")
    private String name;

    @SerializedName("short_description")
    private String shortDescription;

    @SerializedName("price_type")
    private String priceType;

    /**
     * Both price bounds arrive as strings, so comparing them as numbers needs a parse, and either
     * may be null when its key is missing.
     */
    @SerializedName("min_custom_price")
    private String minCustomPrice;

    @SerializedName("max_custom_price")
    private String maxCustomPrice;

    @SerializedName("custom_denominations")
    private String customDenominations;

    @SerializedName("tnc_mobile")
    private String tncMobile;

    @SerializedName("range")
    private String range;

    @SerializedName("message")
    private String message;

    @SerializedName("block_status")
    private String blockStatus;

    @SerializedName("block_text")
    private String blockText;

    /**
     * Boxed, so it is null when "success" is absent.
     */
    @SerializedName("success")
    private Boolean success;

    /**
     * A single string, not a list.
     */
    @SerializedName("images")
    private String images;

    public String getBlockText() {
        return blockText;
    }

    public String getBlockStatus() {
        return blockStatus;
    }

    public String getImages() {
        return images;
    }

    public String getMessage() {
        return message;
    }

    public String getRange() {
        return range;
    }

    public String getTncMobile() {
        return tncMobile;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getPriceType() {
        return priceType;
    }

    public String getMinCustomPrice() {
        return minCustomPrice;
    }

    public String getMaxCustomPrice() {
        return maxCustomPrice;
    }

    public String getCustomDenominations() {
        return customDenominations;
    }

    public Boolean getSuccess() {
        return success;
    }

    public int compareTo(ProductDetails other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((ProductDetails) o);
    }
}
