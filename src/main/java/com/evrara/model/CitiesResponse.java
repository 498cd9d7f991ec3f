/*
 * Holds the cities parsed from a JSON object whose "cities" key maps to an array of objects with
 * "id" and "city" strings, bound to fields through Gson's @SerializedName.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CitiesResponse implements JsonModel {
    @SerializedName("cities") public ArrayList<City> cities;

    /**
     * Always returns 0, so any two responses compare as equal and a stable sort such as
     * Collections.sort keeps their input order.
     */
    public int compareTo(CitiesResponse other) {
        return 0;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    @Override
    public int compareTo(Object o) {
        // Casts, then delegates. An argument of another type throws ClassCastException, and null
        // passes the cast and reaches the typed overload, which still returns 0.
        return compareTo((CitiesResponse) o);
    }

    public class City implements JsonModel {
        @SerializedName("id") public String id;
        @SerializedName("city") public String cityName;

        public int compareTo(City other) {
            return 0;
        }

        public String getId() {
            return id;
        }

        public String getCityName() {
            return cityName;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((City) o);
        }
    }
}
