/*
 * Decodes a list of modules along with a message; each module carries an id, title, description,
 * video link, a seconds value, a note, and two integer flags for status and completion. Gson fills
 * the fields by key, and the getters hand back exactly what was parsed, with no conversion of the
 * string-typed values.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ModulesResponse implements JsonModel {

    /**
     * Private and readable only through getModules; null when "modules" is absent.
     */
    @SerializedName("modules")
    private ArrayList<Module> modules;

    @SerializedName("msg")
    public String msg;

    public String getMsg() {
        return msg;
    }

    public ArrayList<Module> getModules() {
        return modules;
    }

    public int compareTo(ModulesResponse other) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((ModulesResponse) o);
    }

    public class Module implements JsonModel {

        @SerializedName("id")
        public String id;

        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("video_link")
        public String videoLink;

        /**
         * Kept as a string, so any arithmetic on it needs the caller to parse it first.
         */
        @SerializedName("seconds")
        public String seconds;

        @SerializedName("note")
        public String note;

        /**
         * Parsed as int; a missing key leaves 0, and a value Gson cannot read as a number makes
         * parsing fail.
         */
        @SerializedName("module_status")
        public int moduleStatus;

        @SerializedName("is_completed")
        public int isCompleted;

        public String getDescription() {
            return description;
        }

        public String getSeconds() {
            return seconds;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getVideoLink() {
            return videoLink;
        }

        public int getModuleStatus() {
            return moduleStatus;
        }

        public int getIsCompleted() {
            return isCompleted;
        }

        public String getNote() {
            return note;
        }

        public int compareTo(Module other) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((Module) o);
        }
    }
}
