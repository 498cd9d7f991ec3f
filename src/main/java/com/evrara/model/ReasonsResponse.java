/*
 * Parses two lists from one JSON object: leave reasons under "reasons", each an id and text, and
 * connected users under "connect_data", each with a connect id, a user id and a name. The lists
 * are not cross-referenced here, so pairing a reason with a user is up to callers. Either list is
 * null if its key is absent.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReasonsResponse implements JsonModel {
    @SerializedName("reasons") public ArrayList<LeaveReason> reasons;
    /**
     * The field name connectData differs from the key "connect_data"; the annotation binds them.
     */
    @SerializedName("connect_data") public ArrayList<ConnectUser> connectData;

    public int compareTo(ReasonsResponse other) {
        return 0;
    }

    public ArrayList<LeaveReason> getReasons() {
        return reasons;
    }

    public ArrayList<ConnectUser> getConnectData() {
        return connectData;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((ReasonsResponse) o);
    }

    public class LeaveReason implements JsonModel {
        @SerializedName("id") public String id;
        @SerializedName("reason") public String reason;

        public int compareTo(LeaveReason other) {
            return 0;
        }

        public String getId() {
            return id;
        }

        public String getReason() {
            return reason;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((LeaveReason) o);
        }
    }

    public class ConnectUser implements JsonModel {
        /**
         * connectId and userId are separate identifiers, both kept as strings, and neither is
         * checked here.
         */
        @SerializedName("connect_id") public String connectId;
        @SerializedName("user_id") public String userId;
        @SerializedName("name") public String name;

        public int compareTo(ConnectUser other) {
            return 0;
        }

        public String getConnectId() {
            return connectId;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((ConnectUser) o);
        }
    }
}
