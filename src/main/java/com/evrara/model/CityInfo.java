/*
 * Holds a response with a "city" array of id/name entries and a single "image" string. The city
 * list is private, so outside code reaches it only through getCities, while image is also a public
 * field.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CityInfo implements JsonModel {

    @SerializedName("city")
    private ArrayList<City> cities;

    @SerializedName("image")
    public String image;

    public String getImage() {
        return image;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    /**
     * Inner class: each City keeps a reference to the CityInfo that encloses it.
     */
    public class City implements JsonModel {

        @SerializedName("id")
        public String cityId;

        @SerializedName("name")
        public String name;

        public int compare(City o) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compare((City) o);
        }

        public String getCityId() {
            return cityId;
        }

        public String getName() {
            return name;
        }
    }

    public int compare(CityInfo cityInfo) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((CityInfo) o);
    }
}
