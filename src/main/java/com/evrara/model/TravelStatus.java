/*
 * Holds a travel lookup result: a boolean "status" plus "distance" and "time" kept as strings, so
 * any units or formatting come unchanged from the JSON and callers parse them.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class TravelStatus implements JsonModel {

    @SerializedName("status")
    public boolean status;

    @SerializedName("distance")
    public String distance;

    @SerializedName("time")
    public String time;

    public int compare(TravelStatus travelStatus) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((TravelStatus) o);
    }

    public boolean getStatus() {
        return status;
    }

    public String getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }
}
