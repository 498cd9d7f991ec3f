/*
 * Decodes a "status" string and a "data" array of tutor cards, each with a picture, a mobile
 * number, a name, a group name and a city, all strings. The getters return the same list and
 * strings held in the public fields, so a change made through either path shows through both.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TutorListResponse implements JsonModel {
    /**
     * Stored as text only. data is filled on its own and is null whenever its key is absent,
     * whatever status says.
     */
    @SerializedName("status") public String status;
    @SerializedName("data") public ArrayList<TutorCard> data;

    public int compareTo(TutorListResponse other) {
        return 0;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<TutorCard> getData() {
        return data;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((TutorListResponse) o);
    }

    public class TutorCard implements JsonModel {
        @SerializedName("pic") public String pic;
        /**
         * Held as a String, so a leading zero or plus sign sent in a JSON string survives parsing.
         */
        @SerializedName("tutor_mobile") public String tutorMobile;
        @SerializedName("tutor_name") public String tutorName;
        @SerializedName("group_name") public String groupName;
        @SerializedName("city") public String city;

        public int compareTo(TutorCard other) {
            return 0;
        }

        public String getPic() {
            return pic;
        }

        public String getTutorName() {
            return tutorName;
        }

        public String getGroupName() {
            return groupName;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((TutorCard) o);
        }

        public String getCity() {
            return city;
        }

        public String getTutorMobile() {
            return tutorMobile;
        }
    }
}
