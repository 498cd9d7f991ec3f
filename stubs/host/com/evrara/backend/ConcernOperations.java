/*
 * Backend stand-in: the operations of concerns and payments (jobs J55-J59): the reasons and the
 * raising of a concern about a demo, a connect or in general, the tutor's pending and closed
 * concerns, demo and connect payments, the security deposit history and its refund terms. Its seed
 * data stands under "concerns" in seed.json; the demos and the deposits paid are the queries area's,
 * the connects the students area's (the payments here are keyed to their ids). The concerns raised
 * in the other version's help centre are kept here too.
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

class ConcernOperations {
    /** Concern types as the app sends them: 1 demo, 2 connect, 3 general (4 an online course, from the help centre). */
    private static final Map<String, String> TYPE_NAMES = Map.of("1", "Demo", "2", "Connect", "3", "General", "4", "Courses");
    /** The reason the app sends with a deactivation (and so refund) request. */
    private static final String DEACTIVATION_REASON = "44";

    private final Backend backend;

    ConcernOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
        operations.put("index.php:Concern:GetReasons", this::reasons);
        operations.put("index.php:Concern:RaiseConcern", this::raiseConcern);
        operations.put("index.php:Concern:ConcernList", this::concernList);
        operations.put("index.php:TutorPayment:GetConnects", this::connects);
        operations.put("index.php:TutorPayment:GetDemoPaymentDetails", this::demoPayments);
        operations.put("index.php:TutorPayment:GetPaymentDetails", this::connectPayments);
        operations.put("index.php:SecurityDeposit:Listing", this::securityDeposits);
        operations.put("index.php:SecurityDeposit:RefundTermsConditions", this::refundTerms);
    }

    private JsonObject area() {
        return backend.area("concerns");
    }

    /** The entries of an area list whose field equals the value. */
    private List<JsonObject> where(String list, String field, String value) {
        return where(area(), list, field, value);
    }

    private static List<JsonObject> where(JsonObject area, String list, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement entry : area.getAsJsonArray(list)) {
            JsonObject item = entry.getAsJsonObject();
            if (item.get(field).getAsString().equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    private static Map<String, String> copy(JsonObject item, String... keys) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String key : keys) {
            row.put(key, item.get(key).getAsString());
        }
        return row;
    }


    private JsonArray reasonsOf(String type) {
        JsonObject reasons = area().getAsJsonObject("reasons");
        return reasons.has(type) ? reasons.getAsJsonArray(type) : new JsonArray();
    }

    private Object reasons(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("reasons", reasonsOf(params.getOrDefault("type", "")));
        return reply;
    }

    private String reasonName(String type, String id) {
        for (JsonElement reason : reasonsOf(type)) {
            if (reason.getAsJsonObject().get("id").getAsString().equals(id)) {
                return reason.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /**
     * Stores a concern. The tutor is the one the demo or connect belongs to, or for a general
     * concern the user the type id names.
     */
    private Object raiseConcern(Map<String, String> params) {
        if (!params.containsKey("concern") && (params.containsKey("details") || params.containsKey("description"))) {
            // The help centre's concern (other version's screens) tells its text so.
            return new OtherVersionOperations(backend).raiseConcern(params);
        }
        String type = params.getOrDefault("type", "");
        String typeId = params.getOrDefault("type_id", "");
        String reason = params.getOrDefault("reason", "");
        String text = params.getOrDefault("concern", "").trim();
        String tutorId = null;
        if (type.equals("1") || type.equals("2")) {
            // A demo is one the queries area holds (its Demo.php:Accepted lists them), a connect one the students area holds.
            for (JsonObject item : type.equals("1") ? where(backend.area("queries"), "demos", "demo_id", typeId)
                    : where(backend.area("students"), "connects", "row_id", typeId)) {
                tutorId = item.get("tutor_id").getAsString();
            }
        } else if (type.equals("3") && backend.tutorById(typeId) != null) {
            tutorId = typeId;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        String problem = tutorId == null ? "Select the " + TYPE_NAMES.getOrDefault(type, "item") + " the concern is about."
                : reasonName(type, reason) == null ? "Select the category of the concern."
                : text.isEmpty() ? "Describe the concern." : null;
        if (problem != null) {
            reply.put("status", false);
            reply.put("msg", problem);
            return reply;
        }
        String concernId = add(tutorId, type, typeId, reason, text).get("concern_id").getAsString();
        reply.put("status", true);
        reply.put("msg", "Your concern " + concernId + " has been raised. Our team will reach you within 48 hours.");
        return reply;
    }

    /** Stores a new pending concern of the tutor under the next number; the help centre's concerns are stored here too. */
    JsonObject add(String tutorId, String type, String typeId, String reason, String text) {
        JsonArray concerns = area().getAsJsonArray("concerns");
        int last = 9000;
        for (JsonElement concern : concerns) {
            last = Math.max(last, concern.getAsJsonObject().get("concern_id").getAsInt());
        }
        JsonObject concern = new JsonObject();
        concern.addProperty("concern_id", String.valueOf(last + 1));
        concern.addProperty("tutor_id", tutorId);
        concern.addProperty("type", type);
        concern.addProperty("type_id", typeId);
        concern.addProperty("reason", reason);
        concern.addProperty("concern", text);
        concern.addProperty("date", LocalDate.now().toString());
        concern.addProperty("status", "Pending");
        concern.addProperty("comment", "");
        concerns.add(concern);
        return concern;
    }

    /** A concern's category: its reason's name, or for one raised in the help centre the topic it came from. */
    String category(JsonObject concern) {
        String name = reasonName(concern.get("type").getAsString(), concern.get("reason").getAsString());
        return name != null ? name : new OtherVersionOperations(backend).faqTopic(concern.get("reason").getAsString());
    }

    /** The tutor's concerns, the closed ones apart from the rest, newest first. */
    private Object concernList(Map<String, String> params) {
        List<Map<String, String>> pending = new ArrayList<>();
        List<Map<String, String>> closed = new ArrayList<>();
        for (JsonObject concern : where("concerns", "tutor_id", params.getOrDefault("tutor_id", ""))) {
            String type = concern.get("type").getAsString();
            Map<String, String> row = new LinkedHashMap<>();
            row.put("concern_id", concern.get("concern_id").getAsString());
            row.put("type", TYPE_NAMES.getOrDefault(type, type)
                    + (type.equals("3") ? "" : " " + concern.get("type_id").getAsString()));
            row.put("concern_name", category(concern));
            row.put("concern_detail", concern.get("concern").getAsString());
            row.put("comment", concern.get("comment").getAsString());
            row.put("date", concern.get("date").getAsString());
            row.put("status", concern.get("status").getAsString());
            (row.get("status").equals("Closed") ? closed : pending).add(0, row);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("pending", pending);
        reply.put("closed", closed);
        return reply;
    }

    /** The tutor's connects as the students area holds them; connect_id is the connect's row id there. */
    private Object connects(Map<String, String> params) {
        List<Map<String, String>> connects = new ArrayList<>();
        for (JsonObject connect : where(backend.area("students"), "connects", "tutor_id", params.getOrDefault("tutor_id", ""))) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("connect_id", connect.get("row_id").getAsString());
            row.put("student_name", connect.get("student").getAsString());
            row.put("board", connect.get("board").getAsString());
            row.put("class", connect.get("class").getAsString());
            connects.add(row);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("connects", connects);
        return reply;
    }

    private Object demoPayments(Map<String, String> params) {
        List<Map<String, String>> payments = new ArrayList<>();
        for (JsonObject payment : where("demo_payments", "tutor_id", params.getOrDefault("tutor_id", ""))) {
            payments.add(copy(payment, "demo_id", "mode", "amount", "date_created"));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("payments", payments);
        return reply;
    }

    /** The payments for one connect, only when the connect is the asking tutor's. */
    private Object connectPayments(Map<String, String> params) {
        List<Map<String, String>> payments = new ArrayList<>();
        for (JsonObject payment : where("connect_payments", "connect_id", params.getOrDefault("connect_id", ""))) {
            if (payment.get("tutor_id").getAsString().equals(params.get("tutor_id"))) {
                payments.add(copy(payment, "start_date", "end_date", "reference_id", "mode", "amount", "date_created"));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("payments", payments);
        return reply;
    }

    /**
     * The tutor's deposits, those the queries area holds as paid; a refund can be asked while there
     * is a deposit and no deactivation concern of the tutor is still open.
     */
    private Object securityDeposits(Map<String, String> params) {
        String userId = params.getOrDefault("user_id", "");
        List<Map<String, String>> result = new ArrayList<>();
        JsonObject account = backend.area("queries").getAsJsonObject("tutors").getAsJsonObject(userId);
        for (JsonElement deposit : account == null ? new JsonArray() : account.getAsJsonArray("paid_advances")) {
            Map<String, String> row = copy(deposit.getAsJsonObject(), "pay_mode", "amount", "paid_date");
            row.put("id", deposit.getAsJsonObject().get("bill_id").getAsString());
            result.add(row);
        }
        boolean refundAsked = false;
        for (JsonObject concern : where("concerns", "tutor_id", userId)) {
            refundAsked |= concern.get("reason").getAsString().equals(DEACTIVATION_REASON)
                    && !concern.get("status").getAsString().equals("Closed");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", backend.tutorById(userId) != null);
        reply.put("refund_eligibility", !result.isEmpty() && !refundAsked);
        reply.put("result", result);
        return reply;
    }

    private Object refundTerms(Map<String, String> params) {
        JsonObject terms = area().getAsJsonObject("refund_terms");
        Map<String, Object> reply = new LinkedHashMap<>();
        for (String key : new String[]{"info", "tnc"}) {
            List<Map<String, String>> items = new ArrayList<>();
            for (JsonElement line : terms.getAsJsonArray(key)) {
                items.add(Map.of("value", line.getAsString()));
            }
            reply.put(key, items);
        }
        return reply;
    }
}
