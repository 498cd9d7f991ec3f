/*
 * Holds one survey result: a count, a status, a name and five answers read from keys qsn1 to qsn5
 * into answer1 to answer5.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;

public class SurveyAnswers implements JsonModel {

    /**
     * Primitive int, so a missing count reads as 0.
     */
    @SerializedName("count")
    public int count;

    @SerializedName("status")
    public String status;

    @SerializedName("name")
    public String name;

    /**
     * Each qsnN key maps to answerN with the same digit, so adding a question means adding another
     * field and getter by hand.
     */
    @SerializedName("qsn1")
    public String answer1;

    @SerializedName("qsn2")
    public String answer2;

    @SerializedName("qsn3")
    public String answer3;

    @SerializedName("qsn4")
    public String answer4;

    @SerializedName("qsn5")
    public String answer5;

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public String getAnswer4() {
        return answer4;
    }

    public String getAnswer5() {
        return answer5;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((SurveyAnswers) another);
    }

    public int compareValue(SurveyAnswers another) {
        return 0;
    }
}
