/*
 * Backend stand-in: the operations of sign up, password reset and the profile steps. Its seed data stands under "profile" in seed.json.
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

public class ProfileOperations {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Backend backend;

    ProfileOperations(Backend backend) {
        this.backend = backend;
    }

    /** The last OTP the stand-in sent to a mobile number (as printed on its console), or null. */
    public static String otpSentTo(Backend backend, String mobile) {
        JsonElement otp = backend.area("profile").getAsJsonObject("otps").get(mobile);
        return otp == null ? null : otp.getAsString();
    }

    /** What the stand-in stores of a tutor's profile, e.g. "about", "subjects", "hour_min"; null if none. */
    public static JsonElement storedProfile(Backend backend, String userId, String key) {
        JsonObject profiles = backend.area("profile").getAsJsonObject("profiles");
        return profiles.has(userId) ? profiles.getAsJsonObject(userId).get(key) : null;
    }

    /** The URL of a tutor's uploaded photo, or "" before one is uploaded. */
    public static String storedPhoto(Backend backend, String userId) {
        JsonElement photo = storedProfile(backend, userId, "profile_pic");
        return photo == null ? "" : photo.getAsString();
    }

    /** A tutor's uploaded document of a type (AC, PC, EQ) as the documents area keeps it, or null. */
    public static JsonElement storedDocument(Backend backend, String userId, String type) {
        JsonObject documents = backend.area("orientation").getAsJsonObject("documents");
        return documents != null && documents.has(userId) ? documents.getAsJsonObject(userId).get(type) : null;
    }

    /** The stored account of a mobile number (step, password ...), or null. */
    public static JsonObject account(Backend backend, String mobile) {
        return backend.tutors.get(mobile);
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
        operations.put("GetCodes.php", this::sources);
        operations.put("index.php:ReferenceCode:verifyCode", this::verifyReferralCode);
        operations.put("otp.php", this::sendSignupOtp);
        operations.put("Registration.php", this::registration);
        operations.put("VerifyOtp.php:SendOtp", this::sendResetOtp);
        operations.put("VerifyOtp.php:Verify", this::verifyResetOtp);
        operations.put("ChangePassword.php", this::changePassword);
        operations.put("TutorProfile.php:Profile", this::basicDetails);
        operations.put("UpdateProfile.php:Step1", this::saveBasicDetails);
        operations.put("index.php:profile_picture", this::uploadPhoto);
        operations.put("GetInfo.php:Occupation", this::occupations);
        operations.put("TutorProfile.php:Step2", p -> readBack(p, "about", "occupation", "transportation", "is_tutor", "exp_year"));
        operations.put("UpdateProfile.php:Step2", p -> saveStep(p, 2, "about", "occupation", "transportation", "is_tutor", "exp_year"));
        operations.put("GetInfo.php:City", p -> Map.of("city", area().get("cities")));
        operations.put("GetInfo.php:Area", this::areas);
        operations.put("TutorProfile.php:Step3", p -> readBack(p, "flat", "street_number", "address", "zip", "latitude", "longitude",
                "landmark", "area", "city_id", "other_city", "other_area"));
        operations.put("UpdateProfile.php:Step3", p -> saveStep(p, 3, "flat", "street_number", "address", "zip", "latitude", "longitude",
                "landmark", "area", "city_id", "other_city", "other_area"));
        operations.put("json", this::places);
        operations.put("TutorProfile.php:GetBoards", p -> Map.of("data", area().get("boards")));
        operations.put("TutorProfile.php:GetSectionSubjects", this::sectionSubjects);
        operations.put("TutorProfile.php:SelectedSubjects", this::selectedSubjects);
        operations.put("UpdateProfile.php:Step4", this::saveSubjects);
        operations.put("UpdateProfile.php:Step5", p -> saveStep(p, 5, "teach_in"));
        operations.put("TutorProfile.php:Step6", this::availability);
        operations.put("UpdateProfile.php:Step6", p -> saveStep(p, 6, "availability"));
        operations.put("GetInfo.php:Fee_data", this::feeNotes);
        operations.put("GetInfo.php:MinHours", p -> Map.of("data", area().get("fees")));
        operations.put("GetInfo.php:MaxHours", this::maxFees);
        operations.put("TutorProfile.php:Step7", p -> readBack(p, "hour_min", "hour_max"));
        operations.put("UpdateProfile.php:Step7", p -> saveStep(p, 7, "hour_min", "hour_max"));
        operations.put("GetInfo.php:Fees_Structure", this::feeStructure);
        operations.put("GetInfo.php:Qualification", p -> Map.of("data", area().get("degrees")));
        operations.put("GetInfo.php:Courses", this::courses);
        operations.put("TutorProfile.php:Step8", this::education);
        operations.put("UpdateProfile.php:Step8", p -> saveStep(p, 8, "degree", "course", "specification", "university_name", "year"));
    }

    private JsonObject area() {
        return backend.area("profile");
    }

    /** The stored profile of a tutor, made on first use. */
    private JsonObject profile(String userId) {
        JsonObject profiles = area().getAsJsonObject("profiles");
        if (!profiles.has(userId)) {
            profiles.add(userId, new JsonObject());
        }
        return profiles.getAsJsonObject(userId);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, Object> status(boolean ok, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", String.valueOf(ok));
        reply.put("msg", msg);
        return reply;
    }

    /** A new OTP for the mobile number: stored, and shown on the console as an SMS would bring it. */
    private String newOtp(String mobile) {
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        area().getAsJsonObject("otps").addProperty(mobile, otp);
        System.out.println("[backend] OTP for " + mobile + ": " + otp);
        return otp;
    }

    private boolean otpMatches(String mobile, String otp) {
        String sent = otpSentTo(backend, mobile);
        return sent != null && sent.equalsIgnoreCase(otp == null ? "" : otp.trim());
    }

    private Object sources(Map<String, String> params) {
        return Map.of("src", area().get("sources"));
    }

    private Object verifyReferralCode(Map<String, String> params) {
        String code = params.getOrDefault("referral_code", "").trim();
        for (var known : area().getAsJsonObject("referral_codes").entrySet()) {
            if (known.getValue().getAsString().equalsIgnoreCase(code)) {
                return Map.of("status", "1");
            }
        }
        return Map.of("status", "0");
    }

    /** Sign-up OTP (send and resend); a registered number gets none. */
    private Object sendSignupOtp(Map<String, String> params) {
        String mobile = params.getOrDefault("username", "");
        if (backend.tutors.containsKey(mobile)) {
            return status(false, "This mobile number is already registered");
        }
        if (!mobile.matches("\\d{10}")) {
            return status(false, "Invalid mobile number");
        }
        newOtp(mobile);
        return status(true, "OTP sent");
    }

    /** Creates the account when the OTP is the one sent; the new tutor starts at profile step 1. */
    private Object registration(Map<String, String> params) {
        String mobile = params.getOrDefault("username", "");
        if (backend.tutors.containsKey(mobile)) {
            return status(false, "This mobile number is already registered");
        }
        if (!otpMatches(mobile, params.get("otp"))) {
            return status(false, "Invalid OTP. Please try again");
        }
        area().getAsJsonObject("otps").remove(mobile);
        int nextId = 1001;
        for (JsonObject tutor : backend.tutors.values()) {
            nextId = Math.max(nextId, tutor.get("user_id").getAsInt() + 1);
        }
        JsonObject tutor = new JsonObject();
        tutor.addProperty("mobile", mobile);
        tutor.addProperty("password", params.getOrDefault("password", ""));
        tutor.addProperty("user_id", String.valueOf(nextId));
        tutor.addProperty("name", "");
        tutor.addProperty("builder", "B" + nextId);
        tutor.addProperty("step", "Step1");
        tutor.addProperty("new_check", 0);
        tutor.addProperty("active", true);
        tutor.addProperty("orientation", true);
        tutor.addProperty("source", params.getOrDefault("source", ""));
        tutor.addProperty("referral_code", params.getOrDefault("referral_code", ""));
        backend.tutors.put(mobile, tutor);
        backend.seed.getAsJsonArray("tutors").add(tutor);
        Map<String, Object> reply = status(true, "Registered");
        reply.put("user_id", String.valueOf(nextId));
        reply.put("builder", "B" + nextId);
        reply.put("new_check", 0);
        return reply;
    }

    private Object sendResetOtp(Map<String, String> params) {
        String mobile = params.getOrDefault("username", "");
        if (!backend.tutors.containsKey(mobile)) {
            // The new-device login (other version) sends the number encoded as the app encodes ids.
            try {
                mobile = new String(java.util.Base64.getDecoder().decode(mobile.trim()), java.nio.charset.StandardCharsets.UTF_8);
            } catch (IllegalArgumentException notEncoded) {
                // a plain number that is not registered
            }
        }
        if (!backend.tutors.containsKey(mobile)) {
            return status(false, "This mobile number is not registered");
        }
        newOtp(mobile);
        return status(true, "OTP sent");
    }

    private Object verifyResetOtp(Map<String, String> params) {
        String mobile = params.getOrDefault("username", "");
        if (!backend.tutors.containsKey(mobile) || !otpMatches(mobile, params.get("otp"))) {
            return status(false, "Invalid OTP. Please try again");
        }
        area().getAsJsonObject("otps").remove(mobile);
        area().getAsJsonObject("verified").addProperty(mobile, true);
        return status(true, "OTP verified");
    }

    /** Sets a new password for a number whose OTP was verified just before. */
    private Object changePassword(Map<String, String> params) {
        String mobile = params.getOrDefault("username", "");
        JsonObject tutor = backend.tutors.get(mobile);
        String password = params.getOrDefault("password", "");
        if (tutor == null || !area().getAsJsonObject("verified").has(mobile)
                || password.isEmpty() || !password.equals(params.get("confirm_password"))) {
            return status(false, "Password not changed");
        }
        area().getAsJsonObject("verified").remove(mobile);
        tutor.addProperty("password", password);
        return status(true, "Password changed");
    }

    /** After a saved step the stored step moves on (a later stored step stays); step 8 ends at the dashboard. */
    private void stepSaved(String userId, int step) {
        JsonObject tutor = backend.tutorById(userId);
        if (tutor == null) {
            return;
        }
        String stored = tutor.get("step").getAsString();
        int storedNumber = stored.matches("Step\\d") ? stored.charAt(4) - '0' : stored.equals("Profile") ? 1 : 9;
        if (storedNumber <= step) {
            tutor.addProperty("step", step == 8 ? "Dashboard" : "Step" + (step + 1));
        }
    }

    /** Stores the named params in the tutor's profile and moves the step on. */
    private Object saveStep(Map<String, String> params, int step, String... keys) {
        String userId = params.getOrDefault("tutor_id", "");
        if (backend.tutorById(userId) == null) {
            return status(false, "Unknown tutor");
        }
        JsonObject profile = profile(userId);
        for (String key : keys) {
            if (params.containsKey(key)) {
                profile.addProperty(key, params.get(key));
            }
        }
        stepSaved(userId, step);
        return status(true, "Details Saved Successfully");
    }

    /** The named fields of the tutor's stored profile. */
    private Object readBack(Map<String, String> params, String... keys) {
        JsonObject profile = profile(params.getOrDefault("tutor_id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        for (String key : keys) {
            reply.put(key, text(profile, key));
        }
        return reply;
    }

    private Object basicDetails(Map<String, String> params) {
        String userId = params.getOrDefault("tutor_id", "");
        JsonObject tutor = backend.tutorById(userId);
        JsonObject profile = profile(userId);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", String.valueOf(tutor != null));
        reply.put("name", tutor == null ? "" : tutor.get("name").getAsString());
        // Step 1's email, gender and date of birth have one home: the tutor record.
        for (String key : new String[] {"email", "gender", "dob"}) {
            reply.put(key, tutor == null ? "" : text(tutor, key));
        }
        reply.put("profile_pic", text(profile, "profile_pic"));
        reply.put("is_other_city", text(profile, "city_id").equals("2") ? 1 : 0);
        reply.put("is_other_text", text(profile, "other_city"));
        return reply;
    }

    private Object saveBasicDetails(Map<String, String> params) {
        String userId = params.getOrDefault("tutor_id", "");
        JsonObject tutor = backend.tutorById(userId);
        if (tutor == null || params.getOrDefault("dob", "").isEmpty()) {
            return status(false, "Please fill in your details");
        }
        tutor.addProperty("name", params.getOrDefault("fullname", "").trim());
        tutor.addProperty("email", params.getOrDefault("email", "").trim());
        tutor.addProperty("gender", params.getOrDefault("gender", ""));
        tutor.addProperty("dob", params.get("dob"));
        stepSaved(userId, 1);
        return status(true, "Details Saved Successfully");
    }

    /** Multipart upload of the profile photo (field "mydp"); the photo's address is stored. */
    private Object uploadPhoto(Map<String, String> params) {
        String userId = params.getOrDefault("user_id", "");
        String file = params.get("mydp");
        if (backend.tutorById(userId) == null || file == null || "0".equals(params.get("mydp.size"))) {
            return Map.of("data", List.of(Map.of("status", "false", "photo", "")));
        }
        String photo = backend.keep("https://www.learning-portal.example/uploads/" + userId + "/" + file, params, "mydp");
        profile(userId).addProperty("profile_pic", photo);
        return Map.of("data", List.of(Map.of("status", "true", "photo", photo)));
    }

    private Object occupations(Map<String, String> params) {
        return Map.of("data", area().get("occupations"), "transportation", area().get("transportation"));
    }

    private Object areas(Map<String, String> params) {
        JsonElement areas = area().getAsJsonObject("areas").get(params.getOrDefault("city_id", ""));
        return Map.of("data", areas == null ? new JsonArray() : areas);
    }

    /** The maps web service: place autocomplete ("input") and place details ("placeid") from the seed's place list. */
    private Object places(Map<String, String> params) {
        JsonArray places = area().getAsJsonArray("places");
        if (params.containsKey("placeid")) {
            for (JsonElement element : places) {
                JsonObject place = element.getAsJsonObject();
                if (text(place, "place_id").equals(params.get("placeid"))) {
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("formatted_address", text(place, "description"));
                    result.put("geometry", Map.of("location", Map.of("lat", place.get("lat").getAsDouble(), "lng", place.get("lng").getAsDouble())));
                    // Unlike the Google Places Details service, which returns the full list of
                    // address components (street, locality, country and so on) along with fields
                    // such as the place's name, this stub puts only the postal code in
                    // address_components and fills formatted_address from the seed's description.
                    result.put("address_components", List.of(Map.of("long_name", text(place, "postal_code"),
                            "short_name", text(place, "postal_code"), "types", List.of("postal_code"))));
                    return Map.of("status", "OK", "result", result);
                }
            }
            return Map.of("status", "NOT_FOUND");
        }
        // Unlike Google Places Autocomplete, which rejects a request with no input as
        // INVALID_REQUEST and ranks its predictions by its own matching, this stub answers a
        // missing or blank input with ZERO_RESULTS and lists, in seed order, every place whose
        // description contains the input as a case-insensitive substring.
        String input = params.getOrDefault("input", "").trim().toLowerCase();
        List<Map<String, String>> predictions = new ArrayList<>();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            if (!input.isEmpty() && text(place, "description").toLowerCase().contains(input)) {
                predictions.add(Map.of("description", text(place, "description"), "place_id", text(place, "place_id")));
            }
        }
        return Map.of("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    private Object sectionSubjects(Map<String, String> params) {
        JsonElement sections = area().getAsJsonObject("sections").get(params.getOrDefault("board", ""));
        return Map.of("data", sections == null ? new JsonArray() : sections);
    }

    private Object selectedSubjects(Map<String, String> params) {
        JsonElement subjects = profile(params.getOrDefault("tutor_id", "")).get("subjects");
        return Map.of("status", "true", "subject_id", subjects == null ? new JsonArray() : subjects);
    }

    /** Step 4: every "subject_id[<id>]" param is a ticked subject. */
    private Object saveSubjects(Map<String, String> params) {
        String userId = params.getOrDefault("tutor_id", "");
        JsonArray subjects = new JsonArray();
        for (var entry : params.entrySet()) {
            if (entry.getKey().startsWith("subject_id[")) {
                subjects.add(entry.getValue());
            }
        }
        if (backend.tutorById(userId) == null || subjects.size() == 0) {
            return status(false, "Select Subjects");
        }
        profile(userId).add("subjects", subjects);
        stepSaved(userId, 4);
        return status(true, "Details Saved Successfully");
    }

    private Object availability(Map<String, String> params) {
        String saved = text(profile(params.getOrDefault("tutor_id", "")), "availability");
        List<Map<String, String>> slots = new ArrayList<>();
        for (String slot : saved.split(",")) {
            if (!slot.isEmpty()) {
                slots.add(Map.of("slot", slot));
            }
        }
        return Map.of("availability", slots);
    }

    private Object feeNotes(Map<String, String> params) {
        List<Map<String, String>> content = new ArrayList<>();
        for (JsonElement note : area().getAsJsonArray("fee_notes")) {
            content.add(Map.of("steps", note.getAsString()));
        }
        return Map.of("title", "Expected fees", "content", content);
    }

    /** The maximum fees offered are those above the chosen minimum. */
    private Object maxFees(Map<String, String> params) {
        String min = params.getOrDefault("hourmin", "");
        JsonArray choices = new JsonArray();
        boolean above = false;
        for (JsonElement fee : area().getAsJsonArray("fees")) {
            if (above) {
                choices.add(fee);
            }
            above |= text(fee.getAsJsonObject(), "id").equals(min);
        }
        return Map.of("data", choices);
    }

    /** The fee structure picture of the tutor's city (from step 3). */
    private Object feeStructure(Map<String, String> params) {
        String cityId = text(profile(params.getOrDefault("user_id", "")), "city_id");
        JsonElement image = area().getAsJsonObject("fee_structure").get(cityId);
        return Map.of("city", new JsonArray(), "image", image == null ? "" : image.getAsString());
    }

    private Object courses(Map<String, String> params) {
        JsonElement courses = area().getAsJsonObject("courses").get(params.getOrDefault("degree_id", ""));
        return Map.of("data", courses == null ? new JsonArray() : courses);
    }

    private Object education(Map<String, String> params) {
        JsonObject profile = profile(params.getOrDefault("tutor_id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        for (String key : new String[] {"degree", "course", "specification", "university_name", "year"}) {
            reply.put(key, text(profile, key));
        }
        // The certificate is the education document (EQ) that the documents area keeps.
        JsonObject documents = backend.area("orientation").getAsJsonObject("documents");
        String tutorId = params.getOrDefault("tutor_id", "");
        reply.put("EQ", documents != null && documents.has(tutorId) && documents.getAsJsonObject(tutorId).has("EQ"));
        return reply;
    }
}
