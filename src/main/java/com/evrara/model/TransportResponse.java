/*
 * Holds two id/name lists from one response: "transportation" becomes transport options, and
 * "data" becomes routes. Both element types are inner classes tied to the enclosing response, and
 * a missing key leaves that list null.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TransportResponse implements JsonModel {

    @SerializedName("transportation")
    public ArrayList<TransportOption> transportOptions;

    @SerializedName("data")
    public ArrayList<TransportRoute> routes;

    public ArrayList<TransportRoute> getRoutes() {
        return routes;
    }

    public ArrayList<TransportOption> getTransportOptions() {
        return transportOptions;
    }

    public class TransportOption implements JsonModel {

        @SerializedName("id")
        public String optionId;

        @SerializedName("name")
        public String name;

        public int compare(TransportOption o) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compare((TransportOption) o);
        }

        public String getOptionId() {
            return optionId;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Has a "name" field like TransportOption but only a routeId getter, so the name is read from
     * the public field.
     */
    public class TransportRoute implements JsonModel {

        @SerializedName("id")
        public String routeId;

        @SerializedName("name")
        public String name;

        public int compare(TransportRoute o) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compare((TransportRoute) o);
        }

        public String getRouteId() {
            return routeId;
        }
    }

    /**
     * Returns 0 for any argument; compareTo casts to TransportResponse first, so another type
     * throws ClassCastException.
     */
    public int compare(TransportResponse o) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((TransportResponse) o);
    }
}
