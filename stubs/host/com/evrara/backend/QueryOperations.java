/*
 * Backend stand-in: the operations of tuition queries and demos (jobs J31-J40): the query lists, a
 * query's details and applying for it (free applications first, then the rewards area's wallet points), the accepted
 * demos, starting and ending a demo, rating it, the demo student's benchmark subjects (their exams
 * and sittings are the students area's), the practice benchmark, and the pending security deposit
 * with its Paytm order. Its seed data stands under "queries" in seed.json.
 */
package com.evrara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

class QueryOperations {
    private final Backend backend;

    QueryOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
        operations.put("TutorQueries.php:Get_Queries", this::queries);
        operations.put("TutorQueries.php:GetQueryDetails", this::queryDetails);
        operations.put("TutorQueries.php:ClaimQuery", this::claimQuery);
        operations.put("Demo.php:Accepted", this::acceptedDemos);
        operations.put("Demo.php:AcceptedDetails", p -> demoDetails(p, null));
        operations.put("Demo.php:start", p -> demoDetails(p, "start"));
        operations.put("Demo.php:end", p -> demoDetails(p, "end"));
        operations.put("Rating.php:GetRateDetails", p -> rating(p, false));
        operations.put("Rating.php:SaveRateDetails", p -> rating(p, true));
        operations.put("index.php:Benchmark:getBenchmarkSubjects", this::benchmarkSubjects);
        operations.put("index.php:Benchmark:GetRules", this::benchmarkRules);
        operations.put("index.php:Benchmark:getDemoExam", this::demoExam);
        operations.put("index.php:Benchmark:getDemoReport", p -> report(benchmark().getAsJsonObject("demo_attempt")));
        operations.put("index.php:TutorPayment:getPendingAdvancePayments", this::pendingAdvances);
        operations.put("index.php:TutorPayment:GetOrderInfo", this::orderInfo);
        operations.put("index.php:TutorPayment:completeAdvancePayments", this::completeAdvances);
    }

    private JsonObject area() {
        return backend.area("queries");
    }

    private JsonObject benchmark() {
        return area().getAsJsonObject("benchmark");
    }

    /** The tutor's own query and demo account: free applications, location, advances (the wallet is the rewards area's). */
    private JsonObject account(String tutorId) {
        JsonObject tutors = area().getAsJsonObject("tutors");
        if (!tutors.has(tutorId)) {
            JsonObject account = new JsonObject();
            account.addProperty("free_applications", 0);
            account.addProperty("lat", "NA");
            account.addProperty("lng", "NA");
            account.add("pending_advances", new JsonArray());
            account.add("paid_advances", new JsonArray());
            account.add("orders", new JsonArray());
            tutors.add(tutorId, account);
        }
        return tutors.getAsJsonObject(tutorId);
    }

    private JsonObject query(String id) {
        for (JsonElement query : area().getAsJsonArray("queries")) {
            if (query.getAsJsonObject().get("id").getAsString().equals(id)) {
                return query.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The query's status as the tutor sees it: the state of the tutor's application, else the query's own. */
    private static String statusFor(JsonObject query, String tutorId) {
        JsonObject applications = query.getAsJsonObject("applications");
        return applications.has(tutorId) ? applications.get(tutorId).getAsString() : text(query, "status");
    }

    private Map<String, Object> row(JsonObject query, String tutorId) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", text(query, "id"));
        row.put("board", text(query, "board"));
        row.put("class", text(query, "class"));
        row.put("subject", text(query, "subject"));
        row.put("area", text(query, "area"));
        row.put("claim", query.getAsJsonObject("applications").has(tutorId) ? "1" : "0");
        return row;
    }

    /** Open queries ("new", claim 1 where this tutor applied) and the tutor's applications ("applied"). */
    private Object queries(Map<String, String> params) {
        String tutorId = params.getOrDefault("user_id", "");
        List<Map<String, Object>> open = new ArrayList<>();
        List<Map<String, Object>> applied = new ArrayList<>();
        for (JsonElement element : area().getAsJsonArray("queries")) {
            JsonObject query = element.getAsJsonObject();
            if (text(query, "status").equals("New")) {
                open.add(row(query, tutorId));
            }
            if (query.getAsJsonObject("applications").has(tutorId)) {
                Map<String, Object> row = row(query, tutorId);
                row.put("status", statusFor(query, tutorId));
                row.put("query_status", statusFor(query, tutorId));
                applied.add(row);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", backend.tutorById(tutorId) == null ? "0" : "1");
        reply.put("new", open);
        reply.put("applied", applied);
        return reply;
    }

    private Object queryDetails(Map<String, String> params) {
        String tutorId = params.getOrDefault("user_id", "");
        JsonObject query = query(params.getOrDefault("query_id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        List<Map<String, Object>> details = new ArrayList<>();
        reply.put("status", query == null ? "0" : "1");
        reply.put("details", details);
        if (query == null) {
            return reply;
        }
        JsonObject account = account(tutorId);
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("board", text(query, "board"));
        detail.put("class", text(query, "class"));
        detail.put("subject", text(query, "subject"));
        detail.put("area", text(query, "area"));
        detail.put("landmark", text(query, "landmark"));
        detail.put("timings", text(query, "timings"));
        detail.put("budget", text(query, "budget"));
        detail.put("distance", distance(text(account, "lat"), text(account, "lng"), text(query, "lat"), text(query, "lng")));
        detail.put("query_status", statusFor(query, tutorId));
        detail.put("info", text(query, "info"));
        detail.put("Lat_source", text(account, "lat"));
        detail.put("Long_source", text(account, "lng"));
        detail.put("Lat_dest", text(query, "lat"));
        detail.put("Long_dest", text(query, "lng"));
        details.add(detail);
        return reply;
    }

    /** Straight-line distance in km between two points, "" when either is unknown. */
    static String distance(String lat1, String lng1, String lat2, String lng2) {
        try {
            double p1 = Math.toRadians(Double.parseDouble(lat1)), p2 = Math.toRadians(Double.parseDouble(lat2));
            double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            return String.format(java.util.Locale.US, "%.1f km", 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Applying takes one of the tutor's free applications; with none left, use_wallet=0 offers the
     * query's points from the wallet (wallet_balance_availability) and use_wallet=1 pays with them.
     */
    private Object claimQuery(Map<String, String> params) {
        String tutorId = params.getOrDefault("user_id", "");
        String id = params.getOrDefault("id", "");
        JsonObject query = query(id);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("query_id", id);
        reply.put("status", "false");
        reply.put("wallet_balance_availability", false);
        if (backend.tutorById(tutorId) == null || query == null || !text(query, "status").equals("New")) {
            reply.put("msg", "This query is no longer open for applications.");
            return reply;
        }
        if (query.getAsJsonObject("applications").has(tutorId)) {
            reply.put("msg", "You have already applied for query " + id + ".");
            return reply;
        }
        JsonObject account = account(tutorId);
        RewardOperations rewards = new RewardOperations(backend);
        int free = account.get("free_applications").getAsInt();
        int wallet = rewards.balance(tutorId);
        int points = query.get("points").getAsInt();
        if ("1".equals(params.get("use_wallet"))) {
            if (wallet < points) {
                reply.put("msg", "You need " + points + " wallet points to apply; you have " + wallet + ".");
                return reply;
            }
            rewards.debit(tutorId, points, "Applied for query " + id);
            query.getAsJsonObject("applications").addProperty(tutorId, "Applied");
            reply.put("status", "true");
            reply.put("msg", "You have applied for query " + id + " with " + points + " wallet points. Points left: " + (wallet - points) + ".");
            return reply;
        }
        if (free > 0) {
            account.addProperty("free_applications", free - 1);
            query.getAsJsonObject("applications").addProperty(tutorId, "Applied");
            reply.put("status", "true");
            reply.put("msg", "You have applied for query " + id + ". We will let you know when the parent answers.");
            return reply;
        }
        if (wallet >= points) {
            reply.put("wallet_balance_availability", true);
            reply.put("msg", "You have no free applications left. Apply with " + points + " of your " + wallet + " wallet points?");
            return reply;
        }
        reply.put("msg", "You have no free applications left and " + wallet + " wallet points; this query needs " + points + ".");
        return reply;
    }

    private List<JsonObject> demosOf(String tutorId) {
        List<JsonObject> demos = new ArrayList<>();
        for (JsonElement demo : area().getAsJsonArray("demos")) {
            if (text(demo.getAsJsonObject(), "tutor_id").equals(tutorId)) {
                demos.add(demo.getAsJsonObject());
            }
        }
        return demos;
    }

    private JsonObject demo(String demoId) {
        for (JsonElement demo : area().getAsJsonArray("demos")) {
            if (text(demo.getAsJsonObject(), "demo_id").equals(demoId)) {
                return demo.getAsJsonObject();
            }
        }
        return null;
    }

    private static LocalDate date(JsonObject demo) {
        return LocalDate.now().plusDays(demo.get("days_from_today").getAsInt());
    }

    static Map<String, Object> demoRow(JsonObject demo) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("demo_id", text(demo, "demo_id"));
        row.put("student", text(demo, "student"));
        row.put("demo_date", date(demo).toString());
        row.put("formatted_demo_start", text(demo, "demo_time"));
        row.put("status", text(demo, "status"));
        row.put("Lat_dest", text(demo, "lat"));
        row.put("Long_dest", text(demo, "lng"));
        return row;
    }

    /** The dashboard's top queries: the open ones the tutor has not applied for, with the query's and the tutor's places. */
    List<Map<String, Object>> topQueries(String tutorId) {
        JsonObject account = account(tutorId);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement element : area().getAsJsonArray("queries")) {
            JsonObject query = element.getAsJsonObject();
            Map<String, Object> row = row(query, tutorId);
            if (text(query, "status").equals("New") && row.get("claim").equals("0")) {
                row.put("landmark", text(query, "landmark"));
                row.put("timings", text(query, "timings"));
                row.put("Lat_source", text(query, "lat"));
                row.put("Long_source", text(query, "lng"));
                row.put("Lat_dest", text(account, "lat"));
                row.put("Long_dest", text(account, "lng"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** Whether the tutor still owes a security deposit: the dashboard then holds the demos back. */
    boolean pendingAdvance(String tutorId) {
        return account(tutorId).getAsJsonArray("pending_advances").size() > 0;
    }

    /** The dashboard's top demos: the tutor's demos not yet ended. */
    List<Map<String, Object>> topDemos(String tutorId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject demo : demosOf(tutorId)) {
            if (demo.get("ended").isJsonNull()) {
                rows.add(demoRow(demo));
            }
        }
        return rows;
    }

    private Object acceptedDemos(Map<String, String> params) {
        String tutorId = params.getOrDefault("tutor_id", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject demo : demosOf(tutorId)) {
            rows.add(demoRow(demo));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", backend.tutorById(tutorId) == null);
        reply.put("message", backend.tutorById(tutorId) == null ? "Unknown tutor" : "");
        reply.put("is_pending_advance", account(tutorId).getAsJsonArray("pending_advances").size() > 0);
        reply.put("Accepted", rows);
        return reply;
    }

    /**
     * A demo's details; "start" (on its day, with the device's position) and "end" (once started)
     * move it on first. status says whether that step was taken.
     */
    private Object demoDetails(Map<String, String> params, String step) {
        JsonObject demo = demo(params.getOrDefault("demo_id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (demo == null) {
            reply.put("status", false);
            return reply;
        }
        boolean today = date(demo).equals(LocalDate.now());
        boolean done = false;
        if ("start".equals(step) && today && text(demo, "demo_status").equals("start")
                && !params.getOrDefault("lat", "").isEmpty() && !params.getOrDefault("lng", "").isEmpty()) {
            demo.addProperty("started", params.get("lat") + ":" + params.get("lng"));
            demo.addProperty("demo_status", "end");
            done = true;
        } else if ("end".equals(step) && text(demo, "demo_status").equals("end")) {
            demo.addProperty("ended", true);
            demo.addProperty("demo_status", "rate");
            demo.addProperty("status", "Review");
            done = true;
        }
        String date = date(demo).toString();
        reply.put("status", done);
        reply.put("demo_date", date);
        reply.put("student", text(demo, "student"));
        reply.put("board", text(demo, "board"));
        reply.put("class", text(demo, "class"));
        reply.put("address", text(demo, "address"));
        reply.put("subject", text(demo, "subject"));
        reply.put("demo_time", text(demo, "demo_time"));
        reply.put("adv_received_amt_tutor", text(demo, "adv_received_amt_tutor"));
        reply.put("date_adv_amt_tutor", text(demo, "date_adv_amt_tutor"));
        reply.put("raise_status", demo.get("raise_status").getAsInt());
        reply.put("mobile", text(demo, "mobile"));
        reply.put("call_status", today ? "true" : text(demo, "call_status"));
        reply.put("call_msg", text(demo, "call_msg"));
        reply.put("demo_title", "Demo: " + text(demo, "subject") + " for " + text(demo, "student"));
        reply.put("demo_desc", text(demo, "board") + " class " + text(demo, "class") + ", demo " + text(demo, "demo_id")
                + ", parent " + text(demo, "mobile"));
        reply.put("demo_location", text(demo, "address"));
        reply.put("student_id", text(demo, "student_id"));
        reply.put("today", today ? 1 : 0);
        reply.put("demo_status", text(demo, "demo_status"));
        reply.put("benchmark_availability", text(demo, "benchmark_availability"));
        reply.put("report_status", demo.get("ended").isJsonNull() ? "1" : "0");
        return reply;
    }

    private static final String[] RATING_KEYS = {"tutoring_atmosphere", "behavior_parent", "behavior_student", "ease_security", "test"};

    /** The rating questions of a type (1 = demo); saving needs an ended demo not yet rated and answers 1-5. */
    private Object rating(Map<String, String> params, boolean save) {
        JsonObject set = area().getAsJsonObject("rating_questions").getAsJsonObject(params.getOrDefault("type_id", ""));
        JsonObject demo = demo(params.getOrDefault("id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (set == null || demo == null) {
            reply.put("status", "false");
            reply.put("count", 0);
            return reply;
        }
        JsonArray questions = set.getAsJsonArray("questions");
        reply.put("count", questions.size());
        reply.put("name", text(set, "name") + " with " + text(demo, "student"));
        for (int i = 0; i < questions.size(); i++) {
            reply.put("qsn" + (i + 1), questions.get(i).getAsString());
        }
        if (!save) {
            reply.put("status", "true");
            return reply;
        }
        boolean valid = demo.get("rating").isJsonNull() && !demo.get("ended").isJsonNull();
        JsonObject rating = new JsonObject();
        for (int i = 0; i < questions.size(); i++) {
            String answer = params.getOrDefault(RATING_KEYS[i], "");
            valid &= answer.matches("[1-5]");
            rating.addProperty(RATING_KEYS[i], answer);
        }
        rating.addProperty("review", params.getOrDefault("review", ""));
        if (valid) {
            demo.add("rating", rating);
            demo.addProperty("status", "Conducted");
        }
        reply.put("status", String.valueOf(valid));
        return reply;
    }

    /**
     * The demo student's subjects with their benchmark exam and whether the student took it;
     * play_status 1 = the test can't be played now (only while the demo runs).
     */
    private Object benchmarkSubjects(Map<String, String> params) {
        JsonObject demo = demo(params.getOrDefault("demo_id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        JsonArray subjects = demo == null ? null
                : benchmark().getAsJsonObject("subjects").getAsJsonArray(text(demo, "board") + ":" + text(demo, "class"));
        List<Map<String, Object>> details = new ArrayList<>();
        reply.put("status", String.valueOf(subjects != null));
        reply.put("subject_details", details);
        if (demo == null) {
            return reply;
        }
        reply.put("student", text(demo, "student"));
        reply.put("board", text(demo, "board"));
        reply.put("class", text(demo, "class"));
        reply.put("play_status", text(demo, "demo_status").equals("end") ? 0 : 1);
        for (JsonElement element : subjects == null ? new JsonArray() : subjects) {
            JsonObject subject = element.getAsJsonObject();
            Map<String, Object> exam = new LinkedHashMap<>();
            exam.put("exam_id", text(subject, "exam_id"));
            exam.put("user_attempt", new StudentOperations(backend).sittings(text(demo, "student_id"), text(subject, "exam_id")).size());
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("subject_id", text(subject, "subject_id"));
            detail.put("subject_name", text(subject, "subject_name"));
            detail.put("subject_image", text(subject, "subject_image"));
            detail.put("exam_detail", List.of(exam));
            details.add(detail);
        }
        return reply;
    }

    private Object benchmarkRules(Map<String, String> params) {
        List<Map<String, String>> content = new ArrayList<>();
        for (JsonElement rule : benchmark().getAsJsonArray("rules")) {
            content.add(Map.of("steps", rule.getAsString()));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("title", "Benchmark test " + params.getOrDefault("exam_id", ""));
        reply.put("content", content);
        return reply;
    }

    /**
     * The practice test's report worked out from its attempt's answers (1 right, 0 wrong): score in
     * per cent, chapters all right (strong) or with a miss (weak); the only attempt of its exam, it
     * stands at the 100th percentile.
     */
    private Object report(JsonObject attempt) {
        JsonArray answers = attempt.getAsJsonArray("answers");
        JsonArray chapters = attempt.getAsJsonArray("chapters");
        int correct = 0;
        Set<String> strong = new LinkedHashSet<>(), weak = new LinkedHashSet<>();
        for (int i = 0; i < answers.size(); i++) {
            correct += answers.get(i).getAsInt();
            (answers.get(i).getAsInt() == 1 ? strong : weak).add(chapters.get(i).getAsString());
        }
        strong.removeAll(weak);
        float score = answers.size() == 0 ? 0 : correct * 100f / answers.size();
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "true");
        reply.put("correct", correct);
        reply.put("incorrect", answers.size() - correct);
        reply.put("total_questions", answers.size());
        reply.put("correct_time", attempt.get("correct_time").getAsInt());
        reply.put("incorrect_time", attempt.get("incorrect_time").getAsInt());
        reply.put("date", text(attempt, "date"));
        reply.put("score", score);
        reply.put("percentile", 100);
        reply.put("strong", chapterList(strong));
        reply.put("weak", chapterList(weak));
        return reply;
    }

    static List<Map<String, String>> chapterList(Set<String> chapters) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String chapter : chapters) {
            list.add(Map.of("chapter_name", chapter));
        }
        return list;
    }

    /** The practice test's questions; which answer is right stays on the server. */
    private Object demoExam(Map<String, String> params) {
        List<Map<String, Object>> questions = new ArrayList<>();
        for (JsonElement element : benchmark().getAsJsonArray("demo_exam")) {
            JsonObject question = element.getAsJsonObject();
            List<Map<String, Object>> answers = new ArrayList<>();
            for (JsonElement answer : question.getAsJsonArray("answers")) {
                answers.add(Map.of("answer_id", text(answer.getAsJsonObject(), "answer_id"),
                        "answer", text(answer.getAsJsonObject(), "answer")));
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("question_id", text(question, "question_id"));
            item.put("question", text(question, "question"));
            item.put("question_images", "");
            item.put("answers", answers);
            questions.add(item);
        }
        return Map.of("status", "true", "questions", questions);
    }

    private Object pendingAdvances(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "true");
        reply.put("pending_advance", account(params.getOrDefault("tutor_id", "")).getAsJsonArray("pending_advances"));
        return reply;
    }

    /** A Paytm order for all the tutor's pending advances; cust_id lists their product ids. */
    private Object orderInfo(Map<String, String> params) {
        String tutorId = params.getOrDefault("tutor_id", "");
        JsonObject tutor = backend.tutorById(tutorId);
        JsonObject account = account(tutorId);
        List<String> products = new ArrayList<>();
        int amount = 0;
        for (JsonElement advance : account.getAsJsonArray("pending_advances")) {
            products.add(text(advance.getAsJsonObject(), "product_id"));
            amount += Integer.parseInt(text(advance.getAsJsonObject(), "amount"));
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_id", "ORD" + tutorId + "-" + (account.getAsJsonArray("orders").size() + 1));
        order.addProperty("products", String.join(",", products));
        order.addProperty("amount", amount);
        order.addProperty("status", "created");
        account.getAsJsonArray("orders").add(order);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("order_id", text(order, "order_id"));
        reply.put("cust_id", text(order, "products"));
        reply.put("MID", "EVRARA00000000000001");
        reply.put("CHANNEL_ID", "WAP");
        reply.put("INDUSTRY_TYPE_ID", "Retail");
        reply.put("WEBSITE", "APPSTAGING");
        reply.put("MOBILE_NO", tutor == null ? "" : text(tutor, "mobile"));
        reply.put("EMAIL", tutor == null || !tutor.has("email") ? "" : text(tutor, "email"));
        return reply;
    }

    /**
     * Marks an order's advances paid, billed to the order (the deposit history lists them), when the
     * gateway's reply for that order says TXN_SUCCESS.
     */
    private Object completeAdvances(Map<String, String> params) {
        JsonObject account = account(params.getOrDefault("tutor_id", ""));
        String payload = params.getOrDefault("payload", "");
        JsonObject order = null;
        for (JsonElement o : account.getAsJsonArray("orders")) {
            if (text(o.getAsJsonObject(), "order_id").equals(params.getOrDefault("order_id", ""))) {
                order = o.getAsJsonObject();
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (order == null || !text(order, "status").equals("created")
                || !"success".equals(params.get("status")) || !payload.contains("STATUS=TXN_SUCCESS")
                || !payload.contains("ORDERID=" + text(order, "order_id"))) {
            reply.put("status", "failure");
            reply.put("message", "We could not confirm this payment. Nothing was charged to your deposit.");
            return reply;
        }
        order.addProperty("status", "paid");
        List<String> paid = List.of(text(order, "products").split(","));
        JsonArray left = new JsonArray();
        for (JsonElement advance : account.getAsJsonArray("pending_advances")) {
            boolean paidNow = paid.contains(text(advance.getAsJsonObject(), "product_id"));
            if (paidNow) {
                advance.getAsJsonObject().addProperty("bill_id", text(order, "order_id"));
                advance.getAsJsonObject().addProperty("pay_mode", "Paytm");
                advance.getAsJsonObject().addProperty("paid_date", LocalDate.now().toString());
            }
            (paidNow ? account.getAsJsonArray("paid_advances") : left).add(advance);
        }
        account.add("pending_advances", left);
        reply.put("status", "success");
        reply.put("message", "Your security deposit of Rs " + order.get("amount").getAsInt() + " is paid (order " + text(order, "order_id") + ").");
        return reply;
    }
}
