/*
 * Holds a place's description and place_id, filled from JSON by Gson or set through the setters.
 */
package com.evrara.model;

import com.google.gson.annotations.SerializedName;

/**
 * Unlike the response classes it implements no JsonModel and has no compareTo, so it is a simple
 * mutable bean.
 */
public class PlaceDetail {
    @SerializedName("description") private String description;
    @SerializedName("place_id") private String placeId;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
