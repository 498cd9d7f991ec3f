/*
 * Parses one JSON object carrying a status string and two separate arrays: offer items under
 * "offerList", each a photo and a link, and per-tutor time entries under "cityDataResult". Nothing
 * links an offer to a tutor entry. Every value is a string, so times stay as text and any
 * comparison or sum needs parsing by the caller.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OffersResponse implements JsonModel {
    @SerializedName("status") public String status;
    /**
     * Null when the key is absent, as is cityData; the status string does not change whether
     * either list is filled.
     */
    @SerializedName("offerList") public ArrayList<OfferItem> offerList;
    /**
     * The field name differs from the JSON key "cityDataResult", and only the annotation binds
     * them. Renaming the field keeps parsing intact, while editing the string leaves the field
     * null.
     */
    @SerializedName("cityDataResult") public ArrayList<TutorTimeEntry> cityData;

    public int compareTo(OffersResponse other) {
        return 0;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<OfferItem> getOfferList() {
        return offerList;
    }

    public ArrayList<TutorTimeEntry> getCityData() {
        return cityData;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((OffersResponse) o);
    }

    public class OfferItem implements JsonModel {
        @SerializedName("photo") public String photo;
        @SerializedName("link") public String link;

        public int compareTo(OfferItem other) {
            return 0;
        }

        public String getPhoto() {
            return photo;
        }

        public String getLink() {
            return link;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((OfferItem) o);
        }
    }

    /**
     * A non-static inner class whose instances Gson builds, one from each element of the
     * cityDataResult array.
     */
    public class TutorTimeEntry implements JsonModel {
        @SerializedName("time") public String time;
        @SerializedName("tutor_name") public String tutorName;
        /**
         * Both time and overall_time are stored as plain strings, and no relation between them is
         * computed here.
         */
        @SerializedName("overall_time") public String overallTime;
        @SerializedName("photo") public String photo;
        @SerializedName("city") public String city;

        public int compareTo(TutorTimeEntry other) {
            return 0;
        }

        public String getOverallTime() {
            return overallTime;
        }

        public String getTime() {
            return time;
        }

        public String getTutorName() {
            return tutorName;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((TutorTimeEntry) o);
        }

        public String getPhoto() {
            return photo;
        }

        public String getCity() {
            return city;
        }
    }
}
