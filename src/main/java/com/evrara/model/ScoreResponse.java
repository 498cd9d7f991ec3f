/*
 * Carries one score as a string from the capitalised "Score" key. The class is Serializable, so
 * the object can go through Java serialization.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScoreResponse implements JsonModel, Serializable {
    @SerializedName("Score") public String score;

    public int compareTo(ScoreResponse other) {
        return 0;
    }

    public String getScore() {
        return score;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((ScoreResponse) o);
    }
}
