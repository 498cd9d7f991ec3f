/*
 * Decodes a tutor profile: tutor flag, occupation, years of experience, bank and PAN details, city
 * and area choices with free-text "other" entries, a postal address with zip, latitude and
 * landmark, an hour range, about text, transportation, and a list of availability slots. Almost
 * every value is a private string that Gson fills through its key and callers read only through
 * getters; the selected area ids arrive as a string array and the slots as Availability objects.
 * Nothing is parsed or checked here, and compareTo returns 0 for every pair.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class TutorProfile implements JsonModel {

    /**
     * A string, not a boolean, so checks on it compare text.
     */
    @SerializedName("is_tutor")
    private String isTutor;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("exp_year")
    private String expYear;

    @SerializedName("bank_name")
    private String bankName;

    @SerializedName("pan_status")
    private String panStatus;

    @SerializedName("ifsc_code")
    private String ifscCode;

    @SerializedName("holder_name")
    private String holderName;

    @SerializedName("acc_no")
    private String accNo;

    /**
     * A string array that is null when the key is absent; the getter returns this same array, so
     * edits made through it change the profile.
     */
    @SerializedName("selected_area_id")
    private String[] selectedAreaId;

    @SerializedName("area")
    private String area;

    @SerializedName("flat")
    private String flat;

    @SerializedName("city_id")
    private String cityId;

    /**
     * Free-text city and area stored next to cityId; both are null when their keys are absent.
     */
    @SerializedName("other_city")
    private String otherCity;

    @SerializedName("other_area")
    private String otherArea;

    @SerializedName("street_number")
    private String streetNumber;

    @SerializedName("address")
    private String address;

    @SerializedName("zip")
    private String zip;

    @SerializedName("latitude")
    private String latitude;

    @SerializedName("landmark")
    private String landmark;

    /**
     * The hour bounds are strings, so comparing min and max needs a numeric parse first, and
     * either may be null.
     */
    @SerializedName("hour_min")
    private String hourMin;

    @SerializedName("hour_max")
    private String hourMax;

    @SerializedName("about")
    private String about;

    /**
     * Public and also returned by getAvailability; null when the reply has no "availability"
     * array.
     */
    @SerializedName("availability")
    public ArrayList<Availability> availability;

    @SerializedName("transportation")
    private String transportation;

    public String getTransportation() {
        return transportation;
    }

    public String getPanStatus() {
        return panStatus;
    }

    public String getBankName() {
        return bankName;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getAccNo() {
        return accNo;
    }

    public String[] getSelectedAreaId() {
        return selectedAreaId;
    }

    public ArrayList<Availability> getAvailability() {
        return availability;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getOtherArea() {
        return otherArea;
    }

    public String getFlat() {
        return flat;
    }

    public String getOtherCity() {
        return otherCity;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getZip() {
        return zip;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getIsTutor() {
        return isTutor;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getArea() {
        return area;
    }

    public String getExpYear() {
        return expYear;
    }

    public String getAbout() {
        return about;
    }

    public String getHourMin() {
        return hourMin;
    }

    public String getCityId() {
        return cityId;
    }

    public String getHourMax() {
        return hourMax;
    }

    public int compareTo(TutorProfile other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((TutorProfile) o);
    }

    /**
     * One availability entry holding a single slot string; it is non-static, so it belongs to an
     * enclosing TutorProfile.
     */
    public class Availability implements JsonModel {

        @SerializedName("slot")
        public String slot;

        public String getSlot() {
            return slot;
        }

        public int compareTo(Availability other) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((Availability) o);
        }
    }
}
