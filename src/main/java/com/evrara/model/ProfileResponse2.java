/*
 * Maps a profile reply that holds name, email, gender, date of birth, picture, experience,
 * residence and other-city text as strings, plus two int flags. Gson fills each field from its
 * key, and the getters return the values as parsed.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class ProfileResponse2 implements JsonModel {

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    public String email;

    @SerializedName("gender")
    private String gender;

    @SerializedName("dob")
    private String dob;

    @SerializedName("profile_pic")
    private String profilePic;

    /**
     * An int flag; a missing key leaves 0, and a non-numeric value makes Gson parsing fail.
     */
    @SerializedName("bank_edit")
    public int bankEdit;

    @SerializedName("exp")
    public String exp;

    @SerializedName("residence")
    public String residence;

    /**
     * An int, while the paired "is_other_text" is a string; absent keys give 0 and null
     * respectively.
     */
    @SerializedName("is_other_city")
    public int isOtherCity;

    @SerializedName("is_other_text")
    public String isOtherText;

    public String getIsOtherText() {
        return isOtherText;
    }

    public int getIsOtherCity() {
        return isOtherCity;
    }

    public String getExp() {
        return exp;
    }

    public String getResidence() {
        return residence;
    }

    public int getBankEdit() {
        return bankEdit;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public int compareTo(ProfileResponse2 other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((ProfileResponse2) o);
    }
}
