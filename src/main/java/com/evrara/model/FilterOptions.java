/*
 * Groups three lists of selectable filter entries, for exams, boards and classes, which Gson
 * builds from the exam_list, board_list and class_list arrays. Each entry type is its own inner
 * class that reads an id into optionId and a name, so the three are shaped alike but are not
 * interchangeable types. Every compareTo here casts to its own class and returns 0, so comparing
 * across types throws and comparing within a type always ties.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class FilterOptions implements JsonModel {

    /**
     * Non-static inner class, so Java code that constructs one needs an enclosing FilterOptions
     * instance, as in outer.new BoardOption().
     */
    public class BoardOption implements JsonModel {

        @SerializedName("id")
        public String optionId;

        @SerializedName("name")
        public String name;

        public String getOptionId() {
            return optionId;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Object another) {
            return compareValue((BoardOption) another);
        }

        public int compareValue(BoardOption another) {
            return 0;
        }
    }

    public class ClassOption implements JsonModel {

        @SerializedName("id")
        public String optionId;

        @SerializedName("name")
        public String name;

        public String getOptionId() {
            return optionId;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Object another) {
            return compareValue((ClassOption) another);
        }

        public int compareValue(ClassOption another) {
            return 0;
        }
    }

    public class ExamOption implements JsonModel {

        @SerializedName("id")
        public String optionId;

        @SerializedName("name")
        public String name;

        public String getOptionId() {
            return optionId;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Object another) {
            return compareValue((ExamOption) another);
        }

        public int compareValue(ExamOption another) {
            return 0;
        }
    }

    /**
     * Null when the reply omits exam_list; an empty JSON array gives an empty list instead.
     */
    @SerializedName("exam_list")
    public ArrayList<ExamOption> examList;

    @SerializedName("board_list")
    public ArrayList<BoardOption> boardList;

    @SerializedName("class_list")
    public ArrayList<ClassOption> classList;

    public ArrayList<ExamOption> getExamList() {
        return examList;
    }

    public ArrayList<BoardOption> getBoardList() {
        return boardList;
    }

    public ArrayList<ClassOption> getClassList() {
        return classList;
    }

    @Override
    public int compareTo(Object another) {
        return compareValue((FilterOptions) another);
    }

    public int compareValue(FilterOptions another) {
        return 0;
    }
}
