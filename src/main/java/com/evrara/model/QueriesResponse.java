/*
 * Decodes a list of queries with a message and four integer counters keyed "OM", "PT", "CV" and
 * "DC". Each query holds an id, board, class, subject, area, timings, landmark, a claim value,
 * source and destination coordinates, and a distance, all as strings. Gson fills the fields by key
 * and the getters return what was parsed, so coordinates and distance need converting before any
 * arithmetic. Every compareTo returns 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class QueriesResponse implements JsonModel {

    @SerializedName("queries")
    public ArrayList<Query> queries;

    @SerializedName("queries_msg")
    public String queriesMsg;

    /**
     * The four counters use upper-case keys, and Gson matches names case-sensitively, so a reply
     * with lower-case keys would leave them at 0.
     */
    @SerializedName("OM")
    public int om;
    @SerializedName("PT")
    public int pt;
    @SerializedName("CV")
    public int cv;
    @SerializedName("DC")
    public int dc;

    public int getPt() {
        return pt;
    }

    public int getDc() {
        return dc;
    }

    public int getOm() {
        return om;
    }

    public int getCv() {
        return cv;
    }

    public String getQueriesMsg() {
        return queriesMsg;
    }

    public ArrayList<Query> getQueries() {
        return queries;
    }

    public int compareTo(QueriesResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((QueriesResponse) o);
    }

    /**
     * One entry of the queries list; it is non-static, so it belongs to an enclosing reply
     * instance.
     */
    public class Query implements JsonModel {

        @SerializedName("id")
        public String id;

        @SerializedName("board")
        public String board;

        /**
         * "class" is a Java keyword, so the field is named classLevel and SerializedName binds the
         * key to it.
         */
        @SerializedName("class")
        public String classLevel;

        @SerializedName("subject")
        public String subject;

        @SerializedName("area")
        public String area;

        @SerializedName("timings")
        public String timings;

        @SerializedName("landmark")
        public String landmark;

        @SerializedName("claim")
        public String claim;

        /**
         * These coordinate keys start with a capital letter, unlike the rest of the reply, and
         * must keep that exact spelling for Gson to bind them.
         */
        @SerializedName("Lat_source")
        public String latSource;

        @SerializedName("Long_source")
        public String longSource;

        @SerializedName("Lat_dest")
        public String latDest;

        @SerializedName("Long_dest")
        public String longDest;

        /**
         * Stored as text; null when absent.
         */
        @SerializedName("distance")
        public String distance;

        public String getLatSource() {
            return latSource;
        }

        public String getLongSource() {
            return longSource;
        }

        public String getLatDest() {
            return latDest;
        }

        public String getLongDest() {
            return longDest;
        }

        public String getDistance() {
            return distance;
        }

        public String getTimings() {
            return timings;
        }

        public String getLandmark() {
            return landmark;
        }

        public String getId() {
            return id;
        }

        public String getClaim() {
            return claim;
        }

        public String getBoard() {
            return board;
        }

        public String getClassLevel() {
            return classLevel;
        }

        public String getSubject() {
            return subject;
        }

        public String getArea() {
            return area;
        }

        public int compareTo(Query other) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((Query) o);
        }
    }
}
