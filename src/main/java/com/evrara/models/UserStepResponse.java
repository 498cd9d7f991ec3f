package com.evrara.models;

import com.google.gson.annotations.SerializedName;

/**
 * The signup step a user has reached: the screen name ("Step1".."Step8", "Profile", "Dashboard")
 * and its unique id.
 */
public class UserStepResponse extends BaseResponse {

    @SerializedName("screen_name")
    public String screenName;

    @SerializedName("unique_id")
    public int uniqueId;

    public String getScreenName() {
        return screenName;
    }

    public int getUniqueId() {
        return uniqueId;
    }
}
