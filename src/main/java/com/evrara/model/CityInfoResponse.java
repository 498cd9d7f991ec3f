/*
 * Models a city reply: a city id plus a list of named entries, each with a status and a page
 * value, all filled by Gson from the matching keys. Every compareTo here returns 0, so no ordering
 * exists between replies or between entries.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class CityInfoResponse implements JsonModel {

    @SerializedName("city_id")
    public String cityId;

    /**
     * Null when the reply has no "info" key, so iterating it needs a null check.
     */
    @SerializedName("info")
    public ArrayList<CityInfo> info;

    public String getCityId() {
        return cityId;
    }

    public ArrayList<CityInfo> getInfo() {
        return info;
    }

    public int compareTo(CityInfoResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((CityInfoResponse) o);
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing CityInfoResponse.
     */
    public class CityInfo implements JsonModel {

        @SerializedName("name")
        public String name;

        @SerializedName("status")
        public String status;

        @SerializedName("page")
        public String page;

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getPage() {
            return page;
        }

        public int compareTo(CityInfo other) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((CityInfo) o);
        }
    }
}
