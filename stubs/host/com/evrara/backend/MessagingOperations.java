/*
 * Backend stand-in: the operations of push messages, token refresh and background work. Its seed data stands under "messaging" in seed.json.
 *
 * Push messages, token refresh and the background job reach no operation of their own: a tapped
 * notification opens the dashboard, which asks for it (NewDashboard) before it opens the screen the
 * message names; the refreshed token goes out as fcm_id with the next start or log in.
 */
package com.evrara.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

class MessagingOperations {
    private final Backend backend;

    MessagingOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
        operations.put("GetInfo.php:NewDashboard", this::dashboard);
    }

    /** The dashboard of the tutor: test_status 1 once orientation is done, else 0 (the app then opens orientation). */
    private Object dashboard(Map<String, String> params) {
        JsonObject tutor = backend.tutorById(params.getOrDefault("tutor_id", ""));
        JsonObject dashboard = backend.area("messaging").getAsJsonObject("dashboard");
        Map<String, Object> reply = new LinkedHashMap<>();
        boolean active = tutor != null && !tutor.get("orientation").getAsBoolean();
        reply.put("test_status", active ? 1 : 0);
        reply.put("new_check", tutor == null ? 0 : tutor.get("new_check").getAsInt());
        reply.put("profile_name", tutor == null ? "" : tutor.get("name").getAsString());
        for (String key : dashboard.keySet()) {
            reply.put(key, dashboard.get(key));
        }
        Map<String, String> status = new LinkedHashMap<>();
        status.put("name", active ? "Active" : "In orientation");
        status.put("category_name", active ? "Taking students" : "Orientation");
        status.put("details", active ? "You are active and get new queries" : "Finish the orientation to get queries");
        reply.put("tutor_status", status);
        reply.put("queries", new ArrayList<>());
        reply.put("demos", new ArrayList<>());
        return reply;
    }
}
