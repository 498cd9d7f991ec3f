/*
 * Maps the chapter-list reply. data holds subjects, and each subject's has_sub_subjects flag tells
 * which of its two lists to read: chapters directly, or sub-subjects whose items are chapters
 * themselves. Chapter and SubjectItem share one parcel layout, id then name, so both can travel in
 * intents. Every compare method here reports all items as equal.
 */
package com.evrara.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The tutor's content subjects for one board and class. A subject either lists its chapters or,
 * when has_sub_subjects is true, its sub-subjects with their items.
 */
public class ChapterListResponse extends BaseResponse {

    /**
     * Unlike the nested lists, this has no default value and stays null until the reply sets it.
     */
    @SerializedName("data")
    public ArrayList<ChapterListData> data;

    public ArrayList<ChapterListData> getData() {
        return data;
    }

    public static class ChapterListData implements JsonModel {

        @SerializedName("title")
        public String title;

        @SerializedName("subject_name")
        public String subjectName;

        /**
         * Selects the list to read: false means chapters, true means subSubjects. The class only
         * carries the flag and does not clear or check the other list.
         */
        @SerializedName("has_sub_subjects")
        public boolean hasSubSubjects;

        /**
         * Starts as an empty list rather than null, so a subject without chapters can be looped
         * over without a null check.
         */
        @SerializedName("chapters")
        public ArrayList<Chapter> chapters = new ArrayList<>();

        /**
         * Starts empty for the same reason as chapters.
         */
        @SerializedName("sub_subjects")
        public ArrayList<SubSubject> subSubjects = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public boolean hasSubSubjects() {
            return hasSubSubjects;
        }

        public ArrayList<Chapter> getChapters() {
            return chapters;
        }

        public ArrayList<SubSubject> getSubSubjects() {
            return subSubjects;
        }

        /**
         * Casts to ChapterListData, so another type throws ClassCastException; compareWith returns
         * 0 for every pair.
         */
        @Override
        public int compareTo(Object another) {
            return compareWith((ChapterListData) another);
        }

        public int compareWith(ChapterListData o) {
            return 0;
        }

        /**
         * Parcelable because the chapter list goes to ContentChpterListActivity as an intent extra.
         */
        public static class Chapter implements JsonModel, Parcelable {

            @SerializedName("id")
            public String id;

            @SerializedName("name")
            public String name;

            /**
             * Reads in the same order writeToParcel writes: id, then name. Changing one side alone
             * swaps or shifts the values.
             */
            protected Chapter(Parcel in) {
                id = in.readString();
                name = in.readString();
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            /**
             * Casts to Chapter; a SubjectItem also passes the cast because it extends Chapter.
             */
            @Override
            public int compareTo(Object another) {
                return compareWith((Chapter) another);
            }

            public int compareWith(Chapter o) {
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
                dest.writeString(id);
                dest.writeString(name);
            }

            /**
             * Rebuilds plain Chapter objects from a parcel, including data that was written by a
             * SubjectItem.
             */
            public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
                @Override
                public Chapter createFromParcel(Parcel in) {
                    return new Chapter(in);
                }

                @Override
                public Chapter[] newArray(int size) {
                    return new Chapter[size];
                }
            };
        }

        /**
         * A named group inside a subject whose has_sub_subjects is true; its items hold the
         * chapters.
         */
        public static class SubSubject implements JsonModel {

            @SerializedName("sub_subject_name")
            public String subSubjectName;

            /**
             * Starts as an empty list, so a sub-subject without items needs no null check.
             */
            @SerializedName("subject_items")
            public ArrayList<SubjectItem> subjectItems = new ArrayList<>();

            public String getSubSubjectName() {
                return subSubjectName;
            }

            public ArrayList<SubjectItem> getSubjectItems() {
                return subjectItems;
            }

            /**
             * Casts to SubSubject, so another type throws ClassCastException; all pairs compare
             * equal.
             */
            @Override
            public int compareTo(Object another) {
                return compareWith((SubSubject) another);
            }

            public int compareWith(SubSubject o) {
                return 0;
            }

            /**
             * A chapter of a sub-subject; Parcelable for the same reason as Chapter.
             */
            public static class SubjectItem extends Chapter {

                /**
                 * Reuses Chapter's parcel reading, and writeToParcel is inherited, so the layout
                 * stays the same id-then-name pair.
                 */
                protected SubjectItem(Parcel in) {
                    super(in);
                }

                /**
                 * Hides Chapter.CREATOR, so reading through SubjectItem.CREATOR yields SubjectItem
                 * objects; reading the same data with Chapter.CREATOR would yield plain Chapter
                 * objects.
                 */
                public static final Creator<SubjectItem> CREATOR = new Creator<SubjectItem>() {
                    @Override
                    public SubjectItem createFromParcel(Parcel in) {
                        return new SubjectItem(in);
                    }

                    @Override
                    public SubjectItem[] newArray(int size) {
                        return new SubjectItem[size];
                    }
                };
            }
        }
    }
}
