package com.evrara.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to raising a concern (also used for a deactivation request); status is null when the key
 * is missing.
 */
public class DeactivationResponse extends BaseResponse {

    @SerializedName("status")
    public Boolean status;

    public Boolean getStatus() {
        return status;
    }
}
