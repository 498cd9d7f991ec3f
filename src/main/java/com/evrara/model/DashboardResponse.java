/*
 * Decodes the dashboard reply into one object: profile details, three score pairs, counters, a
 * wallet balance and a nested tutor status object. It also holds two arrays of nested objects,
 * demos and queries. Gson fills each field from the key named in its annotation, and callers read
 * the values through the getters or the public fields directly. The inner DemoItem, QueryItem and
 * TutorStatus types follow the same pattern, and each compareWith returns 0.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DashboardResponse implements JsonModel {

    /**
     * new_check arrives as an integer. If the key is missing, Gson leaves the field at 0, which
     * looks the same as an explicit 0.
     */
    @SerializedName("new_check")
    public int newCheck;

    @SerializedName("is_pending_advance")
    public boolean isPendingAdvance;

    @SerializedName("recent_notification_id")
    public String recentNotificationId;

    /**
     * Each score arrives as two separate keys, a display string and an int value, which are stored
     * and read independently of each other.
     */
    @SerializedName("genextscore_text")
    public String genextScoreText;

    @SerializedName("teaching_score_text")
    public String teachingScoreText;

    @SerializedName("profile_score_text")
    public String profileScoreText;

    @SerializedName("genextscore_value")
    public int genextScoreValue;

    @SerializedName("teaching_score_value")
    public int teachingScoreValue;

    @SerializedName("profile_score_value")
    public int profileScoreValue;

    @SerializedName("unsubscribe")
    public String unsubscribe;

    @SerializedName("profile_pic")
    public String profilePic;

    @SerializedName("profile_name")
    public String profileName;

    @SerializedName("user_email")
    public String userEmail;

    @SerializedName("queries_msg")
    public String queriesMsg;

    @SerializedName("demos_msg")
    public String demosMsg;

    @SerializedName("greeting_url")
    public String greetingUrl;

    @SerializedName("logo_url")
    public String logoUrl;

    /**
     * tutor_status is a nested JSON object decoded into the inner TutorStatus type, not a string.
     * It stays null if the key is absent.
     */
    @SerializedName("tutor_status")
    public TutorStatus tutorStatus;

    @SerializedName("current_badge_id")
    public String currentBadgeId;

    /**
     * wallet_balance is kept as a String, so any arithmetic on it needs parsing first.
     */
    @SerializedName("wallet_balance")
    public String walletBalance;

    @SerializedName("test_status")
    public int testStatus;

    /**
     * Each element of the "demos" and "queries" arrays becomes a DemoItem or QueryItem. An absent
     * key leaves the list null rather than empty.
     */
    @SerializedName("demos")
    public ArrayList<DemoItem> demos;

    @SerializedName("queries")
    public ArrayList<QueryItem> queries;

    /**
     * DemoItem reads the same seven keys as AcceptedDemosResponse.AcceptedDemo, but it is a
     * separate type. Values cannot be passed from one to the other without copying.
     */
    public class DemoItem implements JsonModel {

        @SerializedName("student")
        public String student;

        @SerializedName("demo_date")
        public String demoDate;

        @SerializedName("status")
        public String status;

        @SerializedName("formatted_demo_start")
        public String formattedDemoStart;

        @SerializedName("demo_id")
        public String demoId;

        @SerializedName("Lat_dest")
        public String latDest;

        @SerializedName("Long_dest")
        public String longDest;

        public String getLatDest() {
            return latDest;
        }

        public String getLongDest() {
            return longDest;
        }

        public String getStatus() {
            return status;
        }

        public String getDemoDate() {
            return demoDate;
        }

        public String getFormattedDemoStart() {
            return formattedDemoStart;
        }

        public String getDemoId() {
            return demoId;
        }

        public String getStudent() {
            return student;
        }

        @Override
        public int compareTo(Object another) {
            // Any argument that is not a DemoItem throws ClassCastException. Otherwise the result
            // is 0, so a stable sort such as Collections.sort leaves a list of DemoItems in its
            // original order.
            DemoItem o = (DemoItem) another;
            return compareWith(o);
        }

        public int compareWith(DemoItem o) {
            int result = 0;

            return result;
        }
    }

    @Override
    public int compareTo(Object another) {
        // The cast rejects any other type with ClassCastException, and compareWith then yields 0
        // for every pair of dashboard replies.
        DashboardResponse o = (DashboardResponse) another;
        return compareWith(o);
    }

    public int compareWith(DashboardResponse o) {
        int result = 0;

        return result;
    }

    public class QueryItem implements JsonModel {

        @SerializedName("id")
        public String queryId;

        @SerializedName("claim")
        public String claim;

        @SerializedName("board")
        public String board;

        /**
         * "class" is a Java keyword and cannot be a field name, so the annotation maps that key
         * onto classLevel.
         */
        @SerializedName("class")
        public String classLevel;

        @SerializedName("subject")
        public String subject;

        @SerializedName("area")
        public String area;

        @SerializedName("landmark")
        public String landmark;

        /**
         * Source and destination coordinates arrive as strings under capitalised keys. Callers
         * parse them before any numeric use.
         */
        @SerializedName("Lat_source")
        public String latSource;

        @SerializedName("Long_source")
        public String longSource;

        @SerializedName("Lat_dest")
        public String latDest;

        @SerializedName("Long_dest")
        public String longDest;

        @SerializedName("timings")
        public String timings;


        public String getLatSource() {
            return latSource;
        }

        public String getLongSource() {
            return longSource;
        }

        public String getLatDest() {
            return latDest;
        }

        @Override
        public int compareTo(Object another) {
            QueryItem o = (QueryItem) another;
            return compareWith(o);
        }

        public int compareWith(QueryItem o) {
            int result = 0;

            return result;
        }

        public String getLongDest() {
            return longDest;
        }

        public String getTimings() {
            return timings;
        }

        public String getLandmark() {
            return landmark;
        }

        public String getQueryId() {
            return queryId;
        }

        public String getClaim() {
            return claim;
        }

        public String getBoard() {
            return board;
        }

        public String getClassLevel() {
            return classLevel;
        }

        public String getSubject() {
            return subject;
        }

        public String getArea() {
            return area;
        }
    }

    public String getRecentNotificationId() {
        return recentNotificationId;
    }

    public String getGenextScoreText() {
        return genextScoreText;
    }

    public String getTeachingScoreText() {
        return teachingScoreText;
    }

    public String getProfileScoreText() {
        return profileScoreText;
    }

    public int getGenextScoreValue() {
        return genextScoreValue;
    }

    public int getTeachingScoreValue() {
        return teachingScoreValue;
    }

    public int getProfileScoreValue() {
        return profileScoreValue;
    }

    public String getUnsubscribe() {
        return unsubscribe;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public ArrayList<DemoItem> getDemos() {
        return demos;
    }

    public ArrayList<QueryItem> getQueries() {
        return queries;
    }

    public String getGreetingUrl() {
        return greetingUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public TutorStatus getTutorStatus() {
        return tutorStatus;
    }

    /**
     * TutorStatus holds three strings from the nested tutor_status object. Like the other types
     * here, it compares equal to any other TutorStatus.
     */
    public class TutorStatus implements JsonModel {
        @SerializedName("name")
        public String name;

        @SerializedName("category_name")
        public String categoryName;

        @SerializedName("details")
        public String details;

        public String getName() {
            return name;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getDetails() {
            return details;
        }

        @Override
        public int compareTo(Object another) {
            TutorStatus o = (TutorStatus) another;
            return compareWith(o);
        }

        public int compareWith(TutorStatus o) {
            int result = 0;

            return result;
        }
    }

    public String getCurrentBadgeId() {
        return currentBadgeId;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public int getNewCheck() {
        return newCheck;
    }

    public String getQueriesMsg() {
        return queriesMsg;
    }

    public String getDemosMsg() {
        return demosMsg;
    }

    public int getTestStatus() {
        return testStatus;
    }

    /**
     * The field isPendingAdvance and this getter share a name. Java allows this because one is a
     * field and the other a method.
     */
    public boolean isPendingAdvance() {
        return isPendingAdvance;
    }

    /**
     * Gson maps by annotation, not by position, so declaring these fields after the getters does
     * not affect decoding.
     */
    @SerializedName("notification_count")
    public int notificationCount;

    /**
     * tutor_score is kept as a String, while the three other score values use int.
     */
    @SerializedName("tutor_score")
    public String tutorScore;

    public int getNotificationCount() {
        return notificationCount;
    }

    public String getTutorScore() {
        return tutorScore;
    }
}
