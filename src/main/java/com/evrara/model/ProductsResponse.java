/*
 * Decodes a product list with a message and a boxed success flag; each product carries an id, a
 * name and an images string. Gson sets the fields by key, and the getters expose them as parsed.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ProductsResponse implements JsonModel {

    @SerializedName("message")
    private String message;

    /**
     * Null rather than false when the key is missing, so it must not be unboxed unchecked.
     */
    @SerializedName("success")
    private Boolean success;

    /**
     * Public as well as exposed by a getter, so callers can replace the list directly.
     */
    @SerializedName("products")
    public ArrayList<Product> products;

    public String getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public int compareTo(ProductsResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((ProductsResponse) o);
    }

    public class Product implements JsonModel {

        @SerializedName("product_id")
        private String productId;

        @SerializedName("name")
        private String name;

        @SerializedName("images")
        private String images;

        public String getImages() {
            return images;
        }

        public String getProductId() {
            return productId;
        }

        public String getName() {
            return name;
        }

        public int compareTo(Product other) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((Product) o);
        }
    }
}
