/*
 * Holds the "data" array of notices, each with a type, a type id and the notice text, all strings
 * exactly as received. The list is reachable both as a public field and through getData, and both
 * give the same reference, so a change made through one shows through the other.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NoticesResponse implements JsonModel {
    @SerializedName("data") public ArrayList<NoticeItem> data;

    public int compareTo(NoticesResponse other) {
        return 0;
    }

    public ArrayList<NoticeItem> getData() {
        return data;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((NoticesResponse) o);
    }

    public class NoticeItem implements JsonModel {
        @SerializedName("type") public String type;
        /**
         * The id comes as a string alongside type, and nothing here checks that the pair refers to
         * anything.
         */
        @SerializedName("type_id") public String typeId;
        @SerializedName("notice") public String notice;

        public int compareTo(NoticeItem other) {
            return 0;
        }

        public String getType() {
            return type;
        }

        public String getTypeId() {
            return typeId;
        }

        public String getNotice() {
            return notice;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((NoticeItem) o);
        }
    }
}
