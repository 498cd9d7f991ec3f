/*
 * Holds a chapter's overall int average along with per-level statistics, decoded by Gson and
 * marked Serializable. Each LevelStats keeps its level, average, correct, incorrect, unattempted
 * and time-taken values as strings, not numbers.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ChapterAverage implements JsonModel, Serializable {

    @SerializedName("chapter_avg")
    public int chapterAvg;

    @SerializedName("levels")
    private ArrayList<LevelStats> levels;

    public int getChapterAvg() {
        return chapterAvg;
    }

    public int compareWith(ChapterAverage obj) {
        return 0;
    }

    public ArrayList<LevelStats> getLevels() {
        return levels;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((ChapterAverage) obj);
    }


    /**
     * Java serialization of this inner class also writes its enclosing ChapterAverage, which is
     * Serializable as well.
     */
    public class LevelStats implements JsonModel, Serializable {

        @SerializedName("level")
        public String level;

        @SerializedName("avg")
        public String avg;

        @SerializedName("correct")
        public String correct;

        @SerializedName("incorrect")
        public String incorrect;

        /**
         * The JSON key is "unattempt", while the field and its getter use unattempted.
         */
        @SerializedName("unattempt")
        public String unattempted;

        @SerializedName("time_taken")
        public String timeTaken;

        public String getLevel() {
            return level;
        }

        public String getAvg() {
            return avg;
        }

        public String getCorrect() {
            return correct;
        }

        /**
         * Always 0 through compareWith, so no level sorts before another.
         */
        @Override
        public int compareTo(Object obj) {
            return compareWith((LevelStats)obj);
        }

        public int compareWith(LevelStats obj) {
            return 0;
        }

        public String getIncorrect() {
            return incorrect;
        }

        public String getUnattempted() {
            return unattempted;
        }

        public String getTimeTaken() {
            return timeTaken;
        }
    }
}
