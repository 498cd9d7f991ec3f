/*
 * Maps an offers reply: a status string and a list of offers, each with a link, an image file name
 * and a description, all filled by Gson by key. The getters return the parsed values untouched.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class OffersResponse2 implements JsonModel {

    @SerializedName("status")
    public String status;

    /**
     * Null, not empty, when the reply omits "offers".
     */
    @SerializedName("offers")
    public ArrayList<Offer> offers;

    public ArrayList<Offer> getOffers() {
        return offers;
    }

    public String getStatus() {
        return status;
    }

    public int compareTo(OffersResponse2 other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((OffersResponse2) o);
    }

    public class Offer implements JsonModel {

        @SerializedName("link")
        public String link;

        @SerializedName("image_file")
        public String imageFile;

        @SerializedName("description")
        public String description;

        public String getLink() {
            return link;
        }

        public String getImageFile() {
            return imageFile;
        }

        public String getDescription() {
            return description;
        }

        public int compareTo(Offer other) {
            return 0;
        }

        /**
         * Casts, then defers to the typed overload, which returns 0 for every pair of offers.
         */
        @Override
        public int compareTo(Object o) {
            return compareTo((Offer) o);
        }
    }
}
