/*
 * Maps the FAQ reply into three nested levels: categories hold contents, and contents hold
 * question details. The lists on the upper levels start empty rather than null. Only FaqDetail is
 * Parcelable, and it writes and reads its six fields in one fixed order. Every compare method here
 * treats all items as equal.
 */
package com.evrara.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The help centre's FAQ: categories, each with titled contents, each with its question and answer
 * details.
 */
public class FaqListResponse extends BaseResponse {

    /**
     * Starts as an empty list, so a reply without categories still iterates safely.
     */
    @SerializedName("categories")
    public ArrayList<FaqCategory> categories = new ArrayList<>();

    public ArrayList<FaqCategory> getCategories() {
        return categories;
    }

    public static class FaqCategory implements JsonModel {

        /**
         * category_id and category_code are separate keys, both kept as text; nothing in this
         * class links one to the other.
         */
        @SerializedName("category_id")
        public String categoryId;

        @SerializedName("category_code")
        public String categoryCode;

        @SerializedName("title")
        public String title;

        /**
         * Starts as an empty list, so a category without contents needs no null check.
         */
        @SerializedName("contents")
        public ArrayList<FaqContent> contents = new ArrayList<>();

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryCode() {
            return categoryCode;
        }

        public String getTitle() {
            return title;
        }

        public ArrayList<FaqContent> getContents() {
            return contents;
        }

        /**
         * Casts to FaqCategory, so another type throws ClassCastException; compareWith returns 0
         * for every pair.
         */
        @Override
        public int compareTo(Object another) {
            return compareWith((FaqCategory) another);
        }

        public int compareWith(FaqCategory o) {
            return 0;
        }

        /**
         * The middle level of the FAQ: a titled sub-category inside a category, holding the
         * question details.
         */
        public static class FaqContent implements JsonModel {

            @SerializedName("sub_category_id")
            public String subCategoryId;

            @SerializedName("title")
            public String title;

            /**
             * Starts as an empty list, so a sub-category without questions needs no null check.
             */
            @SerializedName("details")
            public ArrayList<FaqDetail> details = new ArrayList<>();

            public String getSubCategoryId() {
                return subCategoryId;
            }

            public String getTitle() {
                return title;
            }

            public ArrayList<FaqDetail> getDetails() {
                return details;
            }

            /**
             * Casts to FaqContent, so another type throws ClassCastException; all pairs compare
             * equal.
             */
            @Override
            public int compareTo(Object another) {
                return compareWith((FaqContent) another);
            }

            public int compareWith(FaqContent o) {
                return 0;
            }

            /**
             * One question with its answer; screen and button_name name the app screen the answer
             * can open. Parcelable because the details go to the next screen as an intent extra.
             */
            public static class FaqDetail implements JsonModel, Parcelable {

                /**
                 * An int, unlike the text ids elsewhere in this file; the parcel writes and reads
                 * it with writeInt and readInt.
                 */
                @SerializedName("question_id")
                public int questionId;

                @SerializedName("question")
                public String question;

                @SerializedName("answer")
                public String answer;

                @SerializedName("screen")
                public String screen;

                @SerializedName("button_name")
                public String buttonName;

                @SerializedName("type")
                public String type;

                /**
                 * Reads in the order writeToParcel writes: questionId as an int, then question,
                 * answer, screen, buttonName and type as strings. One mismatch shifts every later
                 * field.
                 */
                protected FaqDetail(Parcel in) {
                    questionId = in.readInt();
                    question = in.readString();
                    answer = in.readString();
                    screen = in.readString();
                    buttonName = in.readString();
                    type = in.readString();
                }

                public int getQuestionId() {
                    return questionId;
                }

                public String getQuestion() {
                    return question;
                }

                public String getAnswer() {
                    return answer;
                }

                public String getScreen() {
                    return screen;
                }

                public String getButtonName() {
                    return buttonName;
                }

                public String getType() {
                    return type;
                }

                /**
                 * Casts to FaqDetail, so another type throws ClassCastException; compareWith
                 * reports every pair as equal.
                 */
                @Override
                public int compareTo(Object another) {
                    return compareWith((FaqDetail) another);
                }

                public int compareWith(FaqDetail o) {
                    return 0;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * The order here must match the Parcel constructor exactly; a new field has to be
                 * added at the same position in both, or the next screen reads shifted values.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(questionId);
                    dest.writeString(question);
                    dest.writeString(answer);
                    dest.writeString(screen);
                    dest.writeString(buttonName);
                    dest.writeString(type);
                }

                /**
                 * Rebuilds FaqDetail objects when the next screen reads its intent extra.
                 */
                public static final Creator<FaqDetail> CREATOR = new Creator<FaqDetail>() {
                    @Override
                    public FaqDetail createFromParcel(Parcel in) {
                        return new FaqDetail(in);
                    }

                    @Override
                    public FaqDetail[] newArray(int size) {
                        return new FaqDetail[size];
                    }
                };
            }
        }
    }
}
