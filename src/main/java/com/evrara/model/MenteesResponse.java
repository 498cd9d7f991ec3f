/*
 * Models a tree decoded from JSON: the "data" array holds named groups, each group holds its
 * mentees, and each mentee holds a list of title/value report fields. Groups and mentees are
 * static nested classes, so Gson or other code can build them without an enclosing instance. Only
 * the innermost report field is Parcelable, so single report rows can be passed between Android
 * components in a Parcel, while the outer objects cannot. The getters return the stored lists
 * themselves, not copies.
 */
package com.evrara.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MenteesResponse implements JsonModel {
    @SerializedName("data") public ArrayList<MenteeGroup> data;

    public int compareTo(MenteesResponse other) {
        return 0;
    }

    public ArrayList<MenteeGroup> getData() {
        return data;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((MenteesResponse) o);
    }

    public static class MenteeGroup implements JsonModel {
        @SerializedName("name") public String name;
        /**
         * The count arrives as a string, and nothing here checks it against the size of mentees.
         */
        @SerializedName("mentee_count") public String menteeCount;
        @SerializedName("mentees") public ArrayList<Mentee> mentees;

        public int compareTo(MenteeGroup other) {
            return 0;
        }

        public String getName() {
            return name;
        }

        public ArrayList<Mentee> getMentees() {
            return mentees;
        }

        public String getMenteeCount() {
            return menteeCount;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((MenteeGroup) o);
        }

        public static class Mentee implements JsonModel {
            @SerializedName("tutor_mobile") public String tutorMobile;
            @SerializedName("tutor_name") public String tutorName;
            @SerializedName("area_name") public String areaName;
            @SerializedName("date") public String date;
            @SerializedName("photo") public String photo;
            /**
             * Null when the key is absent. Each entry is a ReportField, which can be parceled on
             * its own.
             */
            @SerializedName("reports") public ArrayList<ReportField> reports;

            public int compareTo(Mentee other) {
                return 0;
            }

            public String getTutorMobile() {
                return tutorMobile;
            }

            public String getTutorName() {
                return tutorName;
            }

            public String getAreaName() {
                return areaName;
            }

            @Override
            public int compareTo(Object o) {
                return compareTo((Mentee) o);
            }

            public String getDate() {
                return date;
            }

            public String getPhoto() {
                return photo;
            }

            public ArrayList<ReportField> getReports() {
                return reports;
            }

            /**
             * Both Parcelable and JsonModel, so an instance can come either from Gson or from a
             * Parcel filled by writeToParcel.
             */
            public static class ReportField implements Parcelable, JsonModel {
                @SerializedName("title") public String title;
                @SerializedName("value") public String value;

                /**
                 * Reads title, then value, the same order writeToParcel writes them. If the two
                 * sides ever disagree, the title lands in value and the value lands in title.
                 */
                protected ReportField(Parcel in) {
                    title = in.readString();
                    value = in.readString();
                }

                public int compareTo(ReportField other) {
                    return 0;
                }

                public String getTitle() {
                    return title;
                }

                public String getValue() {
                    return value;
                }

                @Override
                public int compareTo(Object o) {
                    return compareTo((ReportField) o);
                }

                /**
                 * Returns 0 because the parcel holds only two strings and no file descriptors.
                 */
                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * flags is not used. A null string is written as null and is read back as null by
                 * readString.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(title);
                    dest.writeString(value);
                }

                /**
                 * Android finds this static field by the name CREATOR when it rebuilds a
                 * ReportField from a Parcel.
                 */
                public static final Creator<ReportField> CREATOR = new Creator<ReportField>() {
                    @Override
                    public ReportField createFromParcel(Parcel in) {
                        // Delegates to the Parcel constructor, which reads the two strings in
                        // write order.
                        return new ReportField(in);
                    }

                    @Override
                    public ReportField[] newArray(int size) {
                        // Returns an array of the requested size with every slot null, which the
                        // Creator contract asks for when arrays are unparceled.
                        return new ReportField[size];
                    }
                };
            }
        }
    }
}
