/*
 * Backend stand-in: the operations of dashboard, profile and account. Its seed data stands under "dashboard" in seed.json.
 * The dashboard's wallet balance is the rewards area's, its top queries and demos the queries area's, the
 * email the tutor record's, the photo the profile area's; its scores follow from the profile and teaching meters.
 */
package com.evrara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class DashboardOperations {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Backend backend;

    DashboardOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
        operations.put("GetInfo.php:NewDashboard", this::dashboard);
        operations.put("GetInfo.php:GetDistance", this::distance);
        operations.put("index.php:NotificationCenter:GetDetails", this::notices);
        operations.put("index.php:Badges:GetDetails", this::badges);
        operations.put("TutorProfile.php:Area", this::areas);
        operations.put("TutorProfile.php:Step5", this::selectedAreas);
        operations.put("UpdateProfile.php:UpdateAreas", this::updateAreas);
        operations.put("index.php:User:changeUsernameRequest", this::changeUsernameRequest);
        operations.put("index.php:User:requestVerification", this::changeUsernameVerify);
        operations.put("index.php:Unsubscribe:SubscribeUser", params -> subscription(params, false));
        operations.put("index.php:Unsubscribe:UnsubscribeUser", params -> subscription(params, true));
    }

    private JsonObject area() {
        return backend.area("dashboard");
    }

    /** The tutor's dashboard state; a tutor without one gets an empty one, kept from then on. */
    private JsonObject board(String userId) {
        JsonObject tutors = child(area(), "tutors");
        if (!tutors.has(userId)) {
            JsonObject board = new JsonObject();
            board.addProperty("level", "0");
            board.addProperty("unsubscribed", false);
            board.addProperty("greeting_url", "");
            board.add("notices", new JsonArray());
            tutors.add(userId, board);
        }
        return tutors.getAsJsonObject(userId);
    }

    private static JsonObject child(JsonObject parent, String name) {
        if (!parent.has(name)) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }

    private static JsonArray list(JsonObject parent, String name) {
        if (!parent.has(name)) {
            parent.add(name, new JsonArray());
        }
        return parent.getAsJsonArray(name);
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    /** The dashboard: an active tutor (done with orientation) gets test_status 1, others 0. */
    private Object dashboard(Map<String, String> params) {
        String userId = params.getOrDefault("tutor_id", "");
        JsonObject tutor = backend.tutorById(userId);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (tutor == null) {
            reply.put("test_status", 0);
            return reply;
        }
        JsonObject board = board(userId);
        // Out of 30 for the profile meter's sections done, out of 70 for the teaching meter's score.
        OrientationOperations meters = new OrientationOperations(backend);
        List<Map<String, String>> sections = meters.profileSections(userId);
        int profile = (int) sections.stream().filter(section -> section.get("status").equals("true")).count() * 30 / sections.size();
        int teaching = meters.teachingScore(userId, new ArrayList<>()) * 70 / 100;
        JsonArray notices = list(board, "notices");
        boolean active = tutor.get("active").getAsBoolean() && !tutor.get("orientation").getAsBoolean();
        reply.put("test_status", active ? 1 : 0);
        reply.put("new_check", tutor.get("new_check").getAsInt());
        reply.put("profile_name", tutor.get("name").getAsString());
        reply.put("user_email", text(tutor, "email"));
        reply.put("profile_pic", ProfileOperations.storedPhoto(backend, userId));
        reply.put("logo_url", "");
        reply.put("greeting_url", text(board, "greeting_url"));
        reply.put("current_badge_id", text(board, "level"));
        reply.put("tutor_status", board.has("status") ? board.get("status") : new JsonObject());
        reply.put("wallet_balance", String.valueOf(new RewardOperations(backend).balance(userId)));
        reply.put("tutor_score", String.valueOf(profile + teaching));
        reply.put("profile_score_value", profile);
        reply.put("teaching_score_value", teaching);
        reply.put("genextscore_value", profile + teaching);
        reply.put("profile_score_text", profile + "/30");
        reply.put("teaching_score_text", teaching + "/70");
        reply.put("genextscore_text", (profile + teaching) + "/100");
        reply.put("unsubscribe", String.valueOf(board.get("unsubscribed").getAsBoolean()));
        reply.put("notification_count", notices.size());
        reply.put("recent_notification_id", notices.size() == 0 ? "" : text(notices.get(notices.size() - 1).getAsJsonObject(), "id"));
        QueryOperations queries = new QueryOperations(backend);
        reply.put("queries", queries.topQueries(userId));
        reply.put("is_pending_advance", queries.pendingAdvance(userId));
        reply.put("demos", queries.topDemos(userId));
        reply.put("queries_msg", "No new queries in your areas right now");
        reply.put("demos_msg", "No demos scheduled");
        return reply;
    }

    /** Road distance estimated from the straight line between the two points, time at 20 km/h. */
    private Object distance(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            double lat1 = Math.toRadians(Double.parseDouble(params.get("Lat_source")));
            double lng1 = Math.toRadians(Double.parseDouble(params.get("Long_source")));
            double lat2 = Math.toRadians(Double.parseDouble(params.get("Lat_dest")));
            double lng2 = Math.toRadians(Double.parseDouble(params.get("Long_dest")));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
            double km = 2 * 6371 * Math.asin(Math.sqrt(h)) * 1.3;
            reply.put("status", true);
            reply.put("distance", String.format(java.util.Locale.US, "%.1f km", km));
            reply.put("time", Math.max(1, Math.round(km / 20 * 60)) + " mins");
        } catch (RuntimeException e) {
            reply.put("status", false);
        }
        return reply;
    }

    /** The tutor's notices, newest first. */
    private Object notices(Map<String, String> params) {
        JsonArray notices = list(board(params.getOrDefault("tutor_id", "")), "notices");
        List<JsonElement> data = new ArrayList<>();
        for (JsonElement notice : notices) {
            data.add(0, notice);
        }
        return Map.of("data", data);
    }

    /** The five badges; those up to the tutor's level are unlocked, the one at the level is the recent one. */
    private Object badges(Map<String, String> params) {
        int level = Integer.parseInt(text(board(params.getOrDefault("tutor_id", "")), "level"));
        List<Map<String, Object>> data = new ArrayList<>();
        for (JsonElement element : list(area(), "badges")) {
            JsonObject badge = element.getAsJsonObject();
            int id = Integer.parseInt(text(badge, "id"));
            Map<String, Object> course = new LinkedHashMap<>();
            for (String key : badge.keySet()) {
                course.put(key, text(badge, key));
            }
            course.put("is_active", id <= level);
            course.put("is_recent", id == level);
            data.add(course);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", level > 0);
        reply.put("data", data);
        return reply;
    }

    private Object areas(Map<String, String> params) {
        return Map.of("data", list(area(), "areas"));
    }

    private Object selectedAreas(Map<String, String> params) {
        JsonObject tutor = backend.tutorById(params.getOrDefault("tutor_id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("selected_area_id", tutor == null ? new JsonArray() : list(tutor, "teaching_area_ids"));
        return reply;
    }

    /** Saves the ticked areas (area_id[0], area_id[1] ...): each must be a known area, at most 20. */
    private Object updateAreas(Map<String, String> params) {
        JsonObject tutor = backend.tutorById(params.getOrDefault("tutor_id", ""));
        List<String> known = new ArrayList<>();
        for (JsonElement area : list(area(), "areas")) {
            known.add(text(area.getAsJsonObject(), "id"));
        }
        JsonArray chosen = new JsonArray();
        for (int i = 0; params.containsKey("area_id[" + i + "]"); i++) {
            String id = params.get("area_id[" + i + "]");
            if (!known.contains(id)) {
                return Map.of("status", "false", "msg", "Unknown area " + id);
            }
            chosen.add(id);
        }
        if (tutor == null || chosen.size() == 0 || chosen.size() > 20) {
            return Map.of("status", "false", "msg", "Select between 1 and 20 areas");
        }
        tutor.add("teaching_area_ids", chosen);
        return Map.of("status", "true", "msg", "Areas updated");
    }

    /** Makes a 4-digit OTP for a mobile number, stores it and shows it on the console as the SMS would. */
    private String newOtp(String mobile, String purpose) {
        String otp = String.format("%04d", RANDOM.nextInt(10000));
        JsonObject entry = new JsonObject();
        entry.addProperty("otp", otp);
        entry.addProperty("verified", false);
        child(area(), "otps").add(mobile, entry);
        System.out.println("[backend] OTP for " + mobile + " (" + purpose + "): " + otp);
        return otp;
    }
    private static Map<String, Object> apiReply(int status, String type, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("type", type);
        reply.put("message", message);
        return reply;
    }

    /** Asks to move the tutor from the current mobile to a new one: the new one gets an OTP. */
    private Object changeUsernameRequest(Map<String, String> params) {
        JsonObject tutor = backend.tutorById(params.getOrDefault("user_id", ""));
        String newMobile = params.getOrDefault("new_username", "");
        if (tutor == null || !tutor.get("mobile").getAsString().equals(params.get("username"))) {
            return apiReply(0, "Failed!", "The current username does not match your account");
        }
        if (!newMobile.matches("[0-9]{10}")) {
            return apiReply(0, "Invalid number", "Enter a 10 digit mobile number");
        }
        if (backend.tutors.containsKey(newMobile)) {
            return apiReply(0, "Not available", newMobile + " is already registered");
        }
        newOtp(newMobile, "username of " + tutor.get("user_id").getAsString());
        return apiReply(1, "OTP sent", "OTP sent to " + newMobile);
    }

    /** Checks the new mobile's OTP; then the tutor logs in with the new mobile. */
    private Object changeUsernameVerify(Map<String, String> params) {
        JsonObject tutor = backend.tutorById(params.getOrDefault("user_id", ""));
        String newMobile = params.getOrDefault("new_username", "");
        JsonObject otps = child(area(), "otps");
        JsonObject entry = otps.getAsJsonObject(newMobile);
        if (tutor == null || !tutor.get("mobile").getAsString().equals(params.get("username"))) {
            return apiReply(0, "Failed!", "The current username does not match your account");
        }
        if (entry == null || !text(entry, "otp").equals(params.get("otp"))) {
            return apiReply(0, "Invalid OTP", "The OTP you entered is not correct");
        }
        otps.remove(newMobile);
        backend.tutors.remove(tutor.get("mobile").getAsString());
        tutor.addProperty("mobile", newMobile);
        backend.tutors.put(newMobile, tutor);
        return apiReply(1, "Success", "Your username is now " + newMobile);
    }

    private Object subscription(Map<String, String> params, boolean unsubscribe) {
        String userId = params.getOrDefault("user_id", "");
        Map<String, Object> reply = new LinkedHashMap<>();
        if (backend.tutorById(userId) == null || !"1".equals(params.get(unsubscribe ? "unsubscribe" : "subscribe"))) {
            reply.put("user_status", "false");
            reply.put("msg", "Request not understood");
            return reply;
        }
        JsonObject board = board(userId);
        boolean was = board.get("unsubscribed").getAsBoolean();
        board.addProperty("unsubscribed", unsubscribe);
        reply.put("user_status", "true");
        reply.put("msg", was == unsubscribe ? "Nothing to change"
                : unsubscribe ? "You will no longer get our messages" : "You will get our messages again");
        return reply;
    }
}
