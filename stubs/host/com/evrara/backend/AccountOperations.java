/*
 * Backend stand-in: the operations of app start, forced update and log in (jobs J01-J03).
 */
package com.evrara.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class AccountOperations {
    private final Backend backend;

    AccountOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
        operations.put("GetInfo.php:Splash", this::splash);
        operations.put("GetInfo.php:getUpdateInfo", this::updateInfo);
        operations.put("GetInfo.php:UserStep", this::userStep);
        operations.put("Login.php", this::login);
    }

    /** Version check and the stored tutor's step; an unknown or blocked tutor is not active, no tutor yet is. */
    private Object splash(Map<String, String> params) {
        String version = params.getOrDefault("user_version", "");
        String minimum = backend.app.get("minimum_version").getAsString();
        String tutorId = params.getOrDefault("tutor_id", "");
        JsonObject tutor = backend.tutorById(tutorId);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("is_active", tutor == null ? tutorId.isEmpty() : tutor.get("active").getAsBoolean());
        reply.put("version_status", String.valueOf(!version.isEmpty() && Backend.compareVersions(version, minimum) >= 0));
        reply.put("status", tutor == null ? "" : tutor.get("step").getAsString());
        reply.put("new_check", tutor == null ? 0 : tutor.get("new_check").getAsInt());
        return reply;
    }

    private Object updateInfo(Map<String, String> params) {
        List<Map<String, String>> content = new ArrayList<>();
        for (var note : backend.appArray("update_notes")) {
            content.add(Map.of("steps", note.getAsString()));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("title", "Update available (version " + backend.app.get("minimum_version").getAsString() + ")");
        reply.put("content", content);
        return reply;
    }

    private Object userStep(Map<String, String> params) {
        JsonObject tutor = backend.tutorById(params.getOrDefault("user_id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", tutor == null ? "" : tutor.get("step").getAsString());
        reply.put("new_check", tutor == null ? 0 : tutor.get("new_check").getAsInt());
        // the same step under the names of the newer (TWS_2021) reply, read after the device OTP login
        reply.put("error", tutor == null);
        reply.put("screen_name", reply.get("status"));
        reply.put("unique_id", reply.get("new_check"));
        return reply;
    }

    private Object login(Map<String, String> params) {
        JsonObject tutor = backend.tutors.get(params.getOrDefault("username", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (tutor == null || !tutor.get("password").getAsString().equals(params.get("password"))) {
            reply.put("status", "false");
            reply.put("msg", "Invalid mobile number or password");
            return reply;
        }
        reply.put("status", "true");
        reply.put("msg", "Login successful");
        reply.put("user_id", tutor.get("user_id").getAsString());
        reply.put("name", tutor.get("name").getAsString());
        reply.put("builder", tutor.get("builder").getAsString());
        return reply;
    }
}
