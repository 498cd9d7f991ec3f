/*
 * Decodes a message string from "msg" and a list of video strings from "video". getVideos returns
 * that list itself, or null if the key is absent, and comparisons always give 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoMessage implements JsonModel {

    @SerializedName("msg")
    public String message;

    @SerializedName("video")
    public ArrayList<String> videos;

    public String getMessage() {
        return message;
    }

    public ArrayList<String> getVideos() {
        return videos;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((VideoMessage)obj);
    }

    public int compareWith(VideoMessage obj) {
        return 0;
    }
}
