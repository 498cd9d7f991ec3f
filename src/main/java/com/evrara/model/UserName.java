/*
 * Holds only the "first_name" value from a JSON object; compareTo casts to UserName, and compare
 * returns 0 for any argument.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class UserName implements JsonModel {

    @SerializedName("first_name")
    public String firstName;

    public int compare(UserName userName) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((UserName) o);
    }

    public String getFirstName() {
        return firstName;
    }
}
