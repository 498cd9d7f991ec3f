/*
 * Maps the institutes reply onto Institute entries of id and name. An Institute is Parcelable with
 * a two-string layout, id then name, so the list can pass between screens.
 */
package com.evrara.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A list of institutes to pick from.
 */
public class InstituteListResponse extends BaseResponse {

    /**
     * Has no default value, so it stays null until the reply sets it; check for null before using
     * or parcelling it.
     */
    @SerializedName("institutes")
    public ArrayList<Institute> institutes;

    public ArrayList<Institute> getInstitutes() {
        return institutes;
    }

    /**
     * Parcelable because the list reaches InstituteNameListActivity as an intent extra.
     */
    public static class Institute implements JsonModel, Parcelable {

        @SerializedName("institute_id")
        public String instituteId;

        @SerializedName("institute_name")
        public String instituteName;

        /**
         * Reads in the same order writeToParcel writes: instituteId, then instituteName. Swapping
         * one side alone swaps the values.
         */
        protected Institute(Parcel in) {
            instituteId = in.readString();
            instituteName = in.readString();
        }

        public String getInstituteId() {
            return instituteId;
        }

        public String getInstituteName() {
            return instituteName;
        }

        /**
         * Casts to Institute, so another type throws ClassCastException; all institutes compare
         * equal.
         */
        @Override
        public int compareTo(Object another) {
            return compareWith((Institute) another);
        }

        public int compareWith(Institute o) {
            return 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order here must match the Parcel constructor; a new field has to be added at the
         * same position in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(instituteId);
            dest.writeString(instituteName);
        }

        /**
         * Rebuilds Institute objects from a parcel when the receiving screen reads the list back
         * from its intent.
         */
        public static final Creator<Institute> CREATOR = new Creator<Institute>() {
            @Override
            public Institute createFromParcel(Parcel in) {
                return new Institute(in);
            }

            @Override
            public Institute[] newArray(int size) {
                return new Institute[size];
            }
        };
    }
}
