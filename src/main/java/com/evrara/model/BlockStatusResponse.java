/*
 * Holds a JSON reply carrying a success flag, a block status and text, and a message, all filled
 * by Gson through the SerializedName keys; the getters expose the fields unchanged.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class BlockStatusResponse implements JsonModel {

    /**
     * Boxed Boolean, so a reply without "success" leaves it null rather than false.
     */
    @SerializedName("success")
    public Boolean success;

    @SerializedName("block_status")
    private String blockStatus;

    @SerializedName("block_text")
    private String blockText;

    @SerializedName("message")
    public String message;

    public String getMessage() {
        return message;
    }

    public String getBlockStatus() {
        return blockStatus;
    }

    public String getBlockText() {
        return blockText;
    }

    public Boolean getSuccess() {
        return success;
    }

    public int compareTo(BlockStatusResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((BlockStatusResponse) o);
    }
}
