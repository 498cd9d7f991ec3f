/*
 * Wraps a JSON response whose "data" array becomes groups, each an id and a name string that Gson
 * maps from the "id" and "name" keys.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupList implements JsonModel {

    @SerializedName("data")
    public ArrayList<Group> groups;

    public ArrayList<Group> getGroups() {
        return groups;
    }

    /**
     * Inner class: each Group keeps a reference to its enclosing GroupList; compareTo casts its
     * argument to Group, and compare returns 0.
     */
    public class Group implements JsonModel {

        @SerializedName("id")
        public String groupId;

        @SerializedName("name")
        public String name;

        public int compare(Group group) {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compare((Group) o);
        }

        public String getGroupId() {
            return groupId;
        }

        public String getName() {
            return name;
        }
    }

    public int compare(GroupList groupList) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((GroupList) o);
    }
}
