/*
 * Backend stand-in: the operations of documents, orientation and the proficiency test (jobs J19-J27):
 * bank details with the bank list and the IFSC lookup, document uploads, the profile and teaching
 * meters, the orientation steps (videos, test, documents, certificate) and the orientation gate of the
 * dashboard. Its seed data stands under "orientation" in seed.json.
 */
package com.evrara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class OrientationOperations {
    private static final String UPLOADS = "https://www.learning-portal.example/TWS03052019/uploads/";
    private final Backend backend;

    OrientationOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
        operations.put("GetInfo.php:BankList", this::bankList);
        operations.put("GetIfsc.php", this::ifsc);
        operations.put("TutorProfile.php:GetBankDetails", this::bankDetails);
        operations.put("UpdateProfile.php:SaveBankDetails", this::saveBankDetails);
        operations.put("GetInfo.php:DocsCheck", this::docsCheck);
        for (String type : new String[]{"AC", "PC", "EQ"}) {
            operations.put("index.php:" + type, this::upload);
        }
        operations.put("GetInfo.php:ProfileMeterInfo", this::profileMeter);
        operations.put("GetInfo.php:TeachingMeterInfo", this::teachingMeter);
        operations.put("GetInfo.php:ProfileMeterNote", this::note);
        operations.put("GetInfo.php:TeachingMeterNote", this::note);
        operations.put("index.php:Orientation:GetOMStatus", this::orientationStatus);
        operations.put("index.php:Orientation:GetRules", this::orientationRules);
        operations.put("index.php:Orientation:GetModules", this::modules);
        operations.put("index.php:Orientation:GetCertificate", this::certificate);
        operations.put("PT.php:GetTestTypes", this::testTypes);
        operations.put("PT.php:GetRules", this::testRules);
        operations.put("PT.php:GetQuestions", this::questions);
        operations.put("PT.php:GetResult", this::result);
    }

    private JsonObject area() {
        return backend.area("orientation");
    }

    /** The object stored under key in the area's map name, made empty when missing. */
    private JsonObject entry(String name, String key) {
        JsonObject map = area().getAsJsonObject(name);
        if (map == null) {
            map = new JsonObject();
            area().add(name, map);
        }
        if (!map.has(key)) {
            map.add(key, new JsonObject());
        }
        return map.getAsJsonObject(key);
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static Map<String, Object> lesson(String title, JsonArray lines) {
        List<Map<String, String>> content = new ArrayList<>();
        for (JsonElement line : lines) {
            content.add(Map.of("steps", line.getAsString()));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("title", title);
        reply.put("content", content);
        return reply;
    }

    // ---- J19 bank details

    private Object bankList(Map<String, String> params) {
        return Map.of("bank", area().getAsJsonArray("banks"));
    }

    /** The IFSC service: "valid" with the branch as a JSON string, empty content for an unknown code. */
    private Object ifsc(Map<String, String> params) {
        String code = params.getOrDefault("ifsc", "").toUpperCase();
        Map<String, Object> reply = new LinkedHashMap<>();
        if (!code.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            reply.put("message", "invalid");
            reply.put("content", "");
            return reply;
        }
        JsonObject branch = area().getAsJsonObject("ifsc").getAsJsonObject(code);
        reply.put("message", "valid");
        reply.put("content", branch == null ? "" : branch.toString());
        return reply;
    }

    private Object bankDetails(Map<String, String> params) {
        String tutorId = params.getOrDefault("tutor_id", "");
        JsonObject bank = entry("bank_details", tutorId);
        Map<String, Object> reply = new LinkedHashMap<>();
        for (String key : new String[]{"bank_name", "acc_no", "holder_name", "ifsc_code"}) {
            reply.put(key, text(bank, key));
        }
        reply.put("pan_status", String.valueOf(entry("documents", tutorId).has("PC")));
        return reply;
    }

    private Object saveBankDetails(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String tutorId = params.getOrDefault("tutor_id", "");
        String ifsc = params.getOrDefault("ifsc_code", "").toUpperCase();
        String missing = backend.tutorById(tutorId) == null ? "Unknown tutor"
                : params.getOrDefault("bank_name", "").isEmpty() ? "Please select the bank"
                : !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}") ? "Please check your IFSC code"
                : params.getOrDefault("holder_name", "").isEmpty() ? "Please enter the account holder's name"
                : !params.getOrDefault("acc_no", "").matches("\\d{6,18}") ? "Please check your account number" : "";
        if (!missing.isEmpty()) {
            reply.put("status", "false");
            reply.put("msg", missing);
            return reply;
        }
        JsonObject bank = entry("bank_details", tutorId);
        bank.addProperty("bank_id", params.getOrDefault("bank_id", ""));
        bank.addProperty("bank_name", params.get("bank_name"));
        bank.addProperty("ifsc_code", ifsc);
        bank.addProperty("holder_name", params.get("holder_name"));
        bank.addProperty("acc_no", params.get("acc_no"));
        reply.put("status", "true");
        reply.put("msg", "Bank details saved");
        return reply;
    }

    // ---- J20 / J26 documents

    private Object docsCheck(Map<String, String> params) {
        JsonObject docs = entry("documents", params.getOrDefault("tutor_id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("aadhar_card", String.valueOf(docs.has("AC")));
        reply.put("pan_card", String.valueOf(docs.has("PC")));
        reply.put("education", String.valueOf(docs.has("EQ")));
        return reply;
    }

    /** A document upload (multipart, file part "mydoc"): stored per tutor under its type AC, PC or EQ. */
    private Object upload(Map<String, String> params) {
        String tutorId = params.getOrDefault("user_id", "");
        String file = params.getOrDefault("mydoc", "");
        Map<String, Object> item = new LinkedHashMap<>();
        if (backend.tutorById(tutorId) == null || file.isEmpty()) {
            item.put("status", "false");
        } else {
            String stored = params.get("type") + "-" + tutorId + "-" + file;
            entry("documents", tutorId).addProperty(params.get("type"), stored);
            item.put("status", "true");
            item.put("photo", backend.keep(UPLOADS + stored, params, "mydoc"));
        }
        return Map.of("data", List.of(item));
    }

    // ---- J21 / J22 meters and their notes

    private Object profileMeter(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("city_id", "");
        reply.put("info", profileSections(params.getOrDefault("tutor_id", "")));
        return reply;
    }

    /** The stored fields that make each section complete: on the tutor record (step 1, the areas) or in the profile area (the other steps). */
    private static final Map<String, String[]> SECTION_FIELDS = Map.of("Profile Picture", new String[]{"profile_pic"},
            "Personal Details", new String[]{"email", "gender", "dob"}, "Tutoring Experience", new String[]{"about", "occupation"},
            "Education Details", new String[]{"degree", "course"}, "Contact Details", new String[]{"address", "city_id"},
            "Subjects", new String[]{"subjects"}, "Areas", new String[]{"teaching_area_ids"}, "Fee Structure", new String[]{"hour_min", "hour_max"});

    /** The profile meter's sections, each worked out from what the profile steps stored; the dashboard's profile score counts them. */
    List<Map<String, String>> profileSections(String tutorId) {
        JsonObject tutor = backend.tutorById(tutorId);
        JsonElement profile = backend.area("profile").getAsJsonObject("profiles").get(tutorId);
        JsonObject docs = entry("documents", tutorId);
        List<Map<String, String>> info = new ArrayList<>();
        for (JsonElement section : area().getAsJsonObject("profile_meter").getAsJsonArray("sections")) {
            String name = section.getAsString();
            boolean complete = name.equals("Bank Details") ? !text(entry("bank_details", tutorId), "acc_no").isEmpty()
                    : name.equals("Documents") ? docs.has("AC") && docs.has("PC") && docs.has("EQ") : tutor != null;
            for (String field : SECTION_FIELDS.getOrDefault(name, new String[0])) {
                JsonElement value = tutor != null && tutor.has(field) ? tutor.get(field)
                        : profile == null ? null : profile.getAsJsonObject().get(field);
                complete &= value != null && !value.isJsonNull()
                        && (value.isJsonArray() ? value.getAsJsonArray().size() > 0 : !value.getAsString().isEmpty());
            }
            info.add(Map.of("name", name, "status", String.valueOf(complete), "page", name));
        }
        return info;
    }

    private Object teachingMeter(Map<String, String> params) {
        List<Map<String, String>> info = new ArrayList<>();
        int score = teachingScore(params.getOrDefault("tutor_id", ""), info);
        info.add(Map.of("name", "Teaching score", "value", score + "/100"));
        return Map.of("info", info);
    }

    /**
     * The tutor's teaching figures (into info) and the score they make, which the dashboard's teaching score follows:
     * demos taken and their ratings are the queries area's, students the students area's connects, hours the
     * attendance area's marked sessions; 2 a demo, 5 a student, 1 per 2 hours, 5 a rating star; 100 at most.
     */
    int teachingScore(String tutorId, List<Map<String, String>> info) {
        int demos = 0, stars = 0, answers = 0, students = 0;
        for (JsonElement element : backend.area("queries").getAsJsonArray("demos")) {
            JsonObject demo = element.getAsJsonObject();
            if (text(demo, "tutor_id").equals(tutorId) && !demo.get("ended").isJsonNull()) {
                demos++;
                for (var answer : demo.get("rating").isJsonNull() ? new JsonObject().entrySet() : demo.getAsJsonObject("rating").entrySet()) {
                    if (!answer.getKey().equals("review")) {
                        stars += answer.getValue().getAsInt();
                        answers++;
                    }
                }
            }
        }
        for (JsonElement connect : backend.area("students").getAsJsonArray("connects")) {
            students += text(connect.getAsJsonObject(), "tutor_id").equals(tutorId) ? 1 : 0;
        }
        long minutes = new AttendanceOperations(backend).minutesTaught(tutorId, "");
        int rating = answers == 0 ? 0 : Math.round((float) stars / answers);
        info.add(Map.of("name", "Demos taken", "value", String.valueOf(demos)));
        info.add(Map.of("name", "Students taught", "value", String.valueOf(students)));
        info.add(Map.of("name", "Hours taught", "value", String.valueOf(minutes / 60)));
        info.add(Map.of("name", "Average rating", "value", String.valueOf(rating)));
        return (int) Math.min(100, demos * 2 + students * 5 + minutes / 120.0 + rating * 5);
    }

    private Object note(Map<String, String> params) {
        JsonObject note = area().getAsJsonObject("notes").getAsJsonObject(params.get("type"));
        return lesson(text(note, "title"), note.getAsJsonArray("steps"));
    }

    // ---- J23 - J27 orientation
    private JsonObject progress(String tutorId) {
        JsonObject progress = entry("progress", tutorId);
        if (!progress.has("modules_completed")) {
            progress.add("modules_completed", new JsonArray());
            progress.add("scores", new JsonObject());
            progress.addProperty("certificate_date", "");
        }
        return progress;
    }

    /** A module is done once its test is passed (the module tests are the other version's operations). */
    void completeModule(String tutorId, String moduleId) {
        JsonArray completed = progress(tutorId).getAsJsonArray("modules_completed");
        if (!completed.contains(new com.google.gson.JsonPrimitive(moduleId))) {
            completed.add(moduleId);
        }
    }

    /** The four steps as 0/1: videos (every module done), test (every mandatory section taken), documents, certificate. */
    private int[] flags(String tutorId) {
        JsonObject progress = progress(tutorId);
        int om = progress.getAsJsonArray("modules_completed").size() >= area().getAsJsonArray("modules").size() ? 1 : 0;
        int pt = 1;
        for (JsonElement section : area().getAsJsonArray("sections")) {
            JsonObject s = section.getAsJsonObject();
            if (s.get("mandatory").getAsString().equals("1") && !progress.getAsJsonObject("scores").has(s.get("section").getAsString())) {
                pt = 0;
            }
        }
        JsonObject docs = entry("documents", tutorId);
        int dc = docs.has("AC") && docs.has("EQ") ? 1 : 0;
        int cv = text(progress, "certificate_date").isEmpty() ? 0 : 1;
        return new int[]{om, pt, dc, cv};
    }

    private Object orientationStatus(Map<String, String> params) {
        int[] flags = flags(params.getOrDefault("user_id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("OM", flags[0]);
        reply.put("PT", flags[1]);
        reply.put("DC", flags[2]);
        reply.put("CV", flags[3]);
        reply.put("queries", area().getAsJsonArray("open_queries"));
        reply.put("queries_msg", text(area(), "no_queries_msg"));
        return reply;
    }

    private Object orientationRules(Map<String, String> params) {
        return lesson("Orientation rules", area().getAsJsonArray("rules"));
    }

    /** The modules in order; a module is open once the one before it is completed. */
    private Object modules(Map<String, String> params) {
        JsonArray completed = progress(params.getOrDefault("user_id", "")).getAsJsonArray("modules_completed");
        List<JsonObject> modules = new ArrayList<>();
        boolean open = true;
        for (JsonElement element : area().getAsJsonArray("modules")) {
            JsonObject module = element.getAsJsonObject().deepCopy();
            boolean done = completed.contains(module.get("id"));
            module.addProperty("module_status", open ? 1 : 0);
            module.addProperty("is_completed", done ? 1 : 0);
            open = done;
            modules.add(module);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("modules", modules);
        reply.put("msg", "");
        return reply;
    }

    /** Issued (dated today) once videos, test and documents are done; the tutor then leaves orientation. */
    private Object certificate(Map<String, String> params) {
        String tutorId = params.getOrDefault("user_id", "");
        JsonObject tutor = backend.tutorById(tutorId);
        JsonObject progress = progress(tutorId);
        int[] flags = flags(tutorId);
        if (tutor != null && flags[3] == 0 && flags[0] == 1 && flags[1] == 1 && flags[2] == 1) {
            progress.addProperty("certificate_date", LocalDate.now().toString());
            tutor.addProperty("orientation", false);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("name", tutor == null ? "" : text(tutor, "name"));
        reply.put("date", text(progress, "certificate_date"));
        return reply;
    }

    private JsonObject section(String name) {
        for (JsonElement section : area().getAsJsonArray("sections")) {
            if (section.getAsJsonObject().get("section").getAsString().equals(name)) {
                return section.getAsJsonObject();
            }
        }
        return null;
    }

    private Object testTypes(Map<String, String> params) {
        JsonObject scores = progress(params.getOrDefault("user_id", "")).getAsJsonObject("scores");
        List<Map<String, Object>> types = new ArrayList<>();
        for (JsonElement element : area().getAsJsonArray("sections")) {
            JsonObject section = element.getAsJsonObject();
            String name = section.get("section").getAsString();
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("section", name);
            type.put("time", section.get("time").getAsInt());
            type.put("mandatory", section.get("mandatory").getAsString());
            type.put("status", scores.has(name) ? "played" : "not-played");
            types.add(type);
        }
        return Map.of("test_types", types);
    }

    private Object testRules(Map<String, String> params) {
        JsonObject section = section(params.getOrDefault("section", ""));
        return lesson(section == null ? "" : section.get("section").getAsString(), section == null ? new JsonArray() : section.getAsJsonArray("rules"));
    }

    /** The section's questions without their answers. */
    private Object questions(Map<String, String> params) {
        JsonObject section = section(params.getOrDefault("section", ""));
        List<JsonObject> questions = new ArrayList<>();
        if (section != null) {
            for (JsonElement element : section.getAsJsonArray("questions")) {
                JsonObject question = element.getAsJsonObject().deepCopy();
                question.remove("answer");
                question.addProperty("section", section.get("section").getAsString());
                questions.add(question);
            }
        }
        return Map.of("Questions", questions);
    }

    /** Scores the answers sent (answer[<question id>] = option 1-4) and stores the score for the section. */
    private Object result(Map<String, String> params) {
        JsonObject section = section(params.getOrDefault("section", ""));
        String tutorId = params.getOrDefault("user_id", "");
        if (section == null || backend.tutorById(tutorId) == null) {
            return Map.of("Score", "");
        }
        int correct = 0, total = 0;
        for (JsonElement element : section.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            total++;
            if (question.get("answer").getAsString().equals(params.get("answer[" + question.get("id").getAsString() + "]"))) {
                correct++;
            }
        }
        String score = correct + "/" + total;
        progress(tutorId).getAsJsonObject("scores").addProperty(section.get("section").getAsString(), score);
        return Map.of("Score", score);
    }
}
