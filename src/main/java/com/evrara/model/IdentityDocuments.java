/*
 * Holds three document fields from one JSON object, "pan_card", "education" and "aadhar_card",
 * each kept as a string and returned unchanged by its getter; compareTo casts to this type, and
 * compare returns 0 for any argument.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class IdentityDocuments implements JsonModel {

    @SerializedName("pan_card")
    public String panCard;

    @SerializedName("education")
    public String education;

    @SerializedName("aadhar_card")
    public String aadharCard;

    public int compare(IdentityDocuments identityDocuments) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((IdentityDocuments) o);
    }

    public String getPanCard() {
        return panCard;
    }

    public String getEducation() {
        return education;
    }

    public String getAadharCard() {
        return aadharCard;
    }
}
