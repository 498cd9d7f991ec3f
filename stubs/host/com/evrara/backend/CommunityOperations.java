/*
 * Backend stand-in: the operations of offers, events, blog, leaderboard, referrals and mentorship
 * (jobs J67-J72), and the dictionary web service the blog asks. Its seed data stands under
 * "community" in seed.json.
 */
package com.evrara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class CommunityOperations {
    private final Backend backend;

    CommunityOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
        operations.put("index.php:Offer:GetOffers", this::offers);
        operations.put("index.php:Event:GetEventsList", this::events);
        operations.put("index.php:Event:MarkAttendance", this::markAttendance);
        operations.put("index.php:Event:SaveFeedback", this::saveFeedback);
        operations.put("index.php:LeaderBoard:cityList", this::cities);
        operations.put("index.php:LeaderBoard:GetInfo", this::leaderboard);
        operations.put("index.php:ReferenceCode:getCode", this::referralCode);
        operations.put("index.php:ReferenceCode:sendSMS", this::sendInvitations);
        operations.put("GetInfo.php:My_mentors", this::mentors);
        operations.put("GetInfo.php:My_mentees", this::mentees);
        operations.put("dictionary/", this::dictionary);
    }

    private JsonObject community() {
        return backend.area("community");
    }

    /** A tutor's uploaded photo, or the picture shown for a tutor with none. */
    private String photo(String userId) {
        String photo = ProfileOperations.storedPhoto(backend, userId);
        return photo.isEmpty() ? community().get("no_photo").getAsString() : photo;
    }

    private Object offers(Map<String, String> params) {
        JsonArray offers = community().getAsJsonArray("offers");
        return Map.of("status", String.valueOf(offers.size() > 0), "offers", offers);
    }

    /** The events with their dates counted from today, as the seed gives them in days from now. */
    private Object events(Map<String, String> params) {
        List<Map<String, Object>> events = new ArrayList<>();
        for (JsonElement element : community().getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            List<Map<String, String>> attendees = new ArrayList<>();
            for (JsonElement attendee : event.getAsJsonArray("attendees")) {
                JsonObject entry = attendee.getAsJsonObject();
                JsonObject tutor = backend.tutorById(entry.get("user_id").getAsString());
                attendees.add(Map.of("user_id", entry.get("user_id").getAsString(),
                        "name", tutor == null ? "" : tutor.get("name").getAsString(),
                        "feedback", entry.get("feedback").getAsString()));
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            for (String key : Arrays.asList("event_id", "event_name", "owner_name", "event_time", "event_image",
                    "event_lat", "event_lng", "event_agenda", "event_location", "event_type")) {
                reply.put(key, event.get(key).getAsString());
            }
            reply.put("event_date", LocalDate.now().plusDays(event.get("days_from_today").getAsInt())
                    .format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
            reply.put("is_event_complete", event.get("complete").getAsBoolean());
            reply.put("event_attendees", attendees);
            events.add(reply);
        }
        return Map.of("events", events);
    }

    private JsonObject event(String eventId) {
        for (JsonElement event : community().getAsJsonArray("events")) {
            if (event.getAsJsonObject().get("event_id").getAsString().equals(eventId)) {
                return event.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject attendee(JsonObject event, String userId) {
        for (JsonElement attendee : event.getAsJsonArray("attendees")) {
            if (attendee.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                return attendee.getAsJsonObject();
            }
        }
        return null;
    }

    /** The owner marks who came: each of them attended, and the event is over. */
    private Object markAttendance(Map<String, String> params) {
        JsonObject event = event(params.getOrDefault("event_id", ""));
        String userIds = params.getOrDefault("user_ids", "");
        if (event == null || userIds.isEmpty()) {
            return Map.of("status", false, "message", event == null ? "No such event" : "No attendee selected");
        }
        int marked = 0;
        for (String userId : userIds.split(",")) {
            JsonObject attendee = attendee(event, userId);
            if (attendee != null) {
                attendee.addProperty("attended", true);
                marked++;
            }
        }
        event.addProperty("complete", true);
        return Map.of("status", marked > 0, "message", "Attendance marked for " + marked + " attendee(s)");
    }

    private Object saveFeedback(Map<String, String> params) {
        JsonObject event = event(params.getOrDefault("event_id", ""));
        JsonObject attendee = event == null ? null : attendee(event, params.getOrDefault("user_id", ""));
        if (attendee == null) {
            return Map.of("status", false, "message", "You are not an attendee of this event");
        }
        attendee.addProperty("feedback", params.getOrDefault("feedback", ""));
        return Map.of("status", true, "message", "Thank you for your feedback on " + event.get("event_name").getAsString());
    }

    private Object cities(Map<String, String> params) {
        return Map.of("cities", community().getAsJsonArray("cities"));
    }

    /**
     * A city's banners and its tutors ranked by this month's hours (then by all their hours), both the
     * attendance area's marked sessions; cityID "" ranks every city.
     */
    private Object leaderboard(Map<String, String> params) {
        String cityId = params.getOrDefault("cityID", "");
        AttendanceOperations attendance = new AttendanceOperations(backend);
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonElement entry : community().getAsJsonArray("leaderboard")) {
            if (cityId.isEmpty() || entry.getAsJsonObject().get("city_id").getAsString().equals(cityId)) {
                JsonObject tutor = entry.getAsJsonObject().deepCopy();
                tutor.addProperty("month_minutes", attendance.minutesTaught(tutor.get("user_id").getAsString(), YearMonth.now().toString()));
                tutor.addProperty("overall_minutes", attendance.minutesTaught(tutor.get("user_id").getAsString(), ""));
                ranked.add(tutor);
            }
        }
        ranked.sort(Comparator.comparingInt((JsonObject a) -> a.get("month_minutes").getAsInt())
                .thenComparingInt(a -> a.get("overall_minutes").getAsInt()).reversed());
        List<Map<String, String>> cityData = new ArrayList<>();
        for (JsonObject entry : ranked) {
            JsonObject tutor = backend.tutorById(entry.get("user_id").getAsString());
            cityData.add(Map.of("tutor_name", tutor.get("name").getAsString(),
                    "time", hoursAndMinutes(entry.get("month_minutes").getAsInt()),
                    "overall_time", hoursAndMinutes(entry.get("overall_minutes").getAsInt()),
                    "photo", photo(entry.get("user_id").getAsString()),
                    "city", cityName(entry.get("city_id").getAsString())));
        }
        List<JsonElement> banners = new ArrayList<>();
        for (JsonElement banner : community().getAsJsonArray("banners")) {
            if (cityId.isEmpty() || banner.getAsJsonObject().get("city_id").getAsString().equals(cityId)) {
                banners.add(banner);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", String.valueOf(!cityData.isEmpty()));
        reply.put("offerList", banners);
        reply.put("cityDataResult", cityData);
        return reply;
    }

    private String cityName(String cityId) {
        for (JsonElement city : community().getAsJsonArray("cities")) {
            if (city.getAsJsonObject().get("id").getAsString().equals(cityId)) {
                return city.getAsJsonObject().get("city").getAsString();
            }
        }
        return "";
    }

    private static String hoursAndMinutes(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /** The tutor's own referral code, made once and kept, with the texts to share it. */
    private Object referralCode(Map<String, String> params) {
        JsonObject tutor = backend.tutorById(params.getOrDefault("user_id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (tutor == null) {
            reply.put("auth_status", false);
            reply.put("message", "Unknown tutor");
            return reply;
        }
        // The codes that sign up accepts (profile area), one per tutor: first name and user id.
        JsonObject codes = backend.area("profile").getAsJsonObject("referral_codes");
        String userId = tutor.get("user_id").getAsString();
        if (!codes.has(userId)) {
            codes.addProperty(userId, tutor.get("name").getAsString().split(" ")[0].toUpperCase() + userId);
        }
        String code = codes.get(userId).getAsString();
        String invitation = "Join me as a tutor: sign up with my referral code " + code + ".";
        reply.put("auth_status", true);
        new RewardOperations(backend).putBlock(reply, userId);
        reply.put("status", "1");
        reply.put("code", code);
        reply.put("title", "Refer a tutor and earn reward points");
        reply.put("refer_message", "You earn " + community().get("referral_points").getAsInt()
                + " points when a tutor you refer completes the profile.");
        reply.put("facebook", invitation);
        reply.put("whatsapp", invitation);
        reply.put("twitter", invitation);
        return reply;
    }

    /** Sends the invitation with a tutor's code to each contact (shown on the console) and keeps it. */
    private Object sendInvitations(Map<String, String> params) {
        String code = params.getOrDefault("code", "");
        if (code.isEmpty() || !backend.area("profile").getAsJsonObject("referral_codes").entrySet().stream()
                .anyMatch(entry -> entry.getValue().getAsString().equals(code))) {
            return Map.of("status", "false", "msg", "Unknown referral code");
        }
        JsonArray invitations = community().getAsJsonArray("invitations");
        for (int i = 0; params.containsKey("contact_list[" + i + "]"); i++) {
            JsonObject invitation = new JsonObject();
            invitation.addProperty("code", code);
            invitation.addProperty("contact", params.get("contact_list[" + i + "]"));
            invitations.add(invitation);
            System.out.println("[backend] SMS to " + params.get("contact_list[" + i + "]") + ": sign up with referral code " + code);
        }
        return Map.of("status", "true", "msg", "Invitations sent");
    }

    private Object mentors(Map<String, String> params) {
        List<Map<String, String>> cards = new ArrayList<>();
        for (JsonElement element : community().getAsJsonArray("mentorships")) {
            JsonObject mentorship = element.getAsJsonObject();
            if (mentorship.get("mentee").getAsString().equals(params.getOrDefault("tutor_id", ""))) {
                JsonObject mentor = backend.tutorById(mentorship.get("mentor").getAsString());
                cards.add(Map.of("tutor_name", mentor.get("name").getAsString(),
                        "tutor_mobile", mentor.get("mobile").getAsString(),
                        "group_name", mentorship.get("group_name").getAsString(),
                        "city", mentorship.get("city").getAsString(),
                        "pic", ""));
            }
        }
        return Map.of("status", String.valueOf(!cards.isEmpty()), "data", cards);
    }

    /** The tutor's mentees by group, each with the report kept on them. */
    private Object mentees(Map<String, String> params) {
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (JsonElement element : community().getAsJsonArray("mentorships")) {
            JsonObject mentorship = element.getAsJsonObject();
            if (mentorship.get("mentor").getAsString().equals(params.getOrDefault("tutor_id", ""))) {
                JsonObject mentee = backend.tutorById(mentorship.get("mentee").getAsString());
                Map<String, Object> card = new LinkedHashMap<>();
                card.put("tutor_name", mentee.get("name").getAsString());
                card.put("tutor_mobile", mentee.get("mobile").getAsString());
                card.put("area_name", mentorship.get("area_name").getAsString());
                card.put("date", mentorship.get("since").getAsString());
                card.put("photo", ProfileOperations.storedPhoto(backend, mentorship.get("mentee").getAsString()));
                card.put("reports", mentorship.getAsJsonArray("report"));
                groups.computeIfAbsent(mentorship.get("group_name").getAsString(), name -> new ArrayList<>()).add(card);
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        groups.forEach((name, mentees) -> data.add(Map.of("name", name,
                "mentee_count", String.valueOf(mentees.size()), "mentees", mentees)));
        return Map.of("status", String.valueOf(!data.isEmpty()), "data", data);
    }

    /** The dictionary web service: a word's entries from the seed's word list; an unknown word is not found (null). */
    private Object dictionary(Map<String, String> params) {
        return community().getAsJsonObject("dictionary").get(params.getOrDefault("resource", "").toLowerCase());
    }
}
