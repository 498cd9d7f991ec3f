/*
 * Backend stand-in: the operations of the screens of the other version (the test scheduler and exam
 * paper, the queries filter, the orientation module test, the student benchmark test's student
 * details (its exams and sittings are the students area's), the device
 * OTP login, the help centre, attendance entry, re-allowed classes, event and course payments,
 * group courses, mentee rating, bank transfers, content by board and class and the registration
 * video). Its seed data stands under "other_version" in seed.json; the concerns, the tutor's demos
 * and connects and the attendance are the concerns, queries, students and attendance areas' own.
 */
package com.evrara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

class OtherVersionOperations {
    private final Backend backend;
    private final Random random = new Random();

    OtherVersionOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
        // TWS03052019 generation
        operations.put("GetTutorsInfo.php", this::tutorsInfo);
        operations.put("Details.php", this::addTest);
        operations.put("Test.php", this::examPaper);
        operations.put("GetArea.php:Filters", this::areaFilter);
        operations.put("TutorQueries.php:Filters", this::queryFilter);
        operations.put("index.php:Orientation:GetModuleQuestions", this::orientationQuestions);
        operations.put("index.php:Orientation:SaveTest", this::orientationSave);
        operations.put("index.php:Orientation:GetReport", this::orientationReport);
        operations.put("index.php:Benchmark:getBasicUserDetail", this::benchmarkUser);
        operations.put("index.php:Benchmark:updateBasicUserDetail", this::benchmarkUserUpdate);
        operations.put("GetInfo.php:Register_Tutorial", this::registrationVideo);
        // TWS_2021 generation
        operations.put("VerifyOtp.php:VerifyLogin", this::verifyLogin);
        operations.put("index.php", this::moduleAction);
        operations.put("index.php:RaiseConcern", this::raiseConcern);
        operations.put("index.php:GetOnlineCourses", this::onlineCourses);
        operations.put("index.php:GetConnects", this::connects);
        operations.put("index.php:Concern", this::concernAction);
        operations.put("Demo.php", this::acceptedDemos);
        operations.put("Student.php", this::myStudents);
        operations.put("Student.php:OnlineConnects", this::onlineConnects);
        operations.put("Student.php:ResetClass", this::resetClass);
        operations.put("Attendance.php", this::attendanceAction);
        operations.put("index.php:Event:paymentListing", this::eventPayments);
        operations.put("index.php:Courses:CourseList", this::courseList);
        operations.put("index.php:Courses:ScheduleDetails", p -> courseList(p, "schedule"));
        operations.put("index.php:TutorCoursesPayment:GetCoursesPaymentDetails", p -> courseList(p, "payments"));
        operations.put("index.php:Mentorship:GetQuestions", this::menteeQuestions);
        operations.put("index.php:Mentorship:SaveDetails", this::menteeSave);
        operations.put("Transfer.php:OrderHistory", this::transferHistory);
        operations.put("TutorContent.php:GetSubjectandChapters", this::contentChapters);
        operations.put("TutorContent.php:GetContent", this::chapterContent);
    }

    private JsonObject area() {
        return backend.area("other_version");
    }

    /** As the app's IdCodec decodes: a value that is not canonical Base64 of UTF-8 text comes back as it is. */
    private static String decode(String value) {
        try {
            byte[] bytes = Base64.getDecoder().decode(value.trim());
            return Base64.getEncoder().encodeToString(bytes).equals(value.trim())
                    ? StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes)).toString() : value;
        } catch (IllegalArgumentException | java.nio.charset.CharacterCodingException e) {
            return value;
        }
    }

    private static String str(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    /** The indexed params "name[...]" in the order sent (e.g. id[0], id[1]) with their keys. */
    private static Map<String, String> indexed(Map<String, String> params, String name) {
        Map<String, String> values = new LinkedHashMap<>();
        for (var entry : params.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(name + "[") && key.endsWith("]")) {
                values.put(key.substring(name.length() + 1, key.length() - 1), entry.getValue());
            }
        }
        return values;
    }

    private static Map<String, Object> ok(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", false);
        reply.put("success", true);
        reply.put("message", message);
        return reply;
    }

    /** A successful reply carrying one list or object under its key. */
    private static JsonObject ok(String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);
        reply.addProperty("success", true);
        reply.add(key, value);
        return reply;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", true);
        reply.put("success", false);
        reply.put("message", message);
        reply.put("error_message", message);
        return reply;
    }

    private boolean knownUser(Map<String, String> params) {
        return backend.tutorById(params.getOrDefault("user_id", "")) != null;
    }

    private String nextId(JsonArray list, String key, int first) {
        int max = first - 1;
        for (JsonElement item : list) {
            max = Math.max(max, Integer.parseInt(str(item.getAsJsonObject(), key)));
        }
        return String.valueOf(max + 1);
    }

    // ---- schedule a test (AddTestActivity) and its exam paper (TestDetailActivity)

    private List<JsonObject> classes(String board) {
        List<JsonObject> boards = new ArrayList<>();
        area().getAsJsonArray("boards").forEach(b -> boards.add(b.getAsJsonObject()));
        return children(boards, "name", board, "classes");
    }

    private List<JsonObject> subjects(String classId) {
        return children(classes(null), "id", classId, "subjects");
    }

    private List<JsonObject> subSubjects(String subjectId) {
        return children(subjects(null), "id", subjectId, "sub_subjects");
    }

    private List<JsonObject> chapters(String subSubjectId) {
        return children(subSubjects(null), "id", subSubjectId, "chapters");
    }

    /** The entries of a list that the parents hold, of the parents whose key matches the value (all for null). */
    private static List<JsonObject> children(List<JsonObject> parents, String key, String value, String list) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject parent : parents) {
            if (value == null || str(parent, key).equalsIgnoreCase(value)) {
                for (JsonElement child : parent.getAsJsonArray(list)) {
                    found.add(child.getAsJsonObject());
                }
            }
        }
        return found;
    }

    private static List<Map<String, String>> idNames(List<JsonObject> items) {
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonObject item : items) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", str(item, "id"));
            row.put("name", str(item, "name"));
            list.add(row);
        }
        return list;
    }

    /** GetTutorsInfo.php by req_type: boards, a board's classes, a class's subjects, sub-subjects, chapters. */
    private Object tutorsInfo(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (params.getOrDefault("req_type", "")) {
            case "GetBoard":
                List<JsonObject> boards = new ArrayList<>();
                for (JsonElement b : area().getAsJsonArray("boards")) {
                    boards.add(b.getAsJsonObject());
                }
                reply.put("boards", idNames(boards));
                break;
            case "GetClass":
                reply.put("class", idNames(classes(params.getOrDefault("board_type", ""))));
                break;
            case "GetSubject":
                reply.put("subejcts", idNames(subjects(params.getOrDefault("class_id", ""))));
                break;
            case "GetSubSubject":
                reply.put("sub-subject", idNames(subSubjects(params.getOrDefault("subject_id", ""))));
                break;
            case "GetOnlyChapter":
                reply.put("chapters", idNames(chapters(params.getOrDefault("subject_id", ""))));
                break;
            default:
                break;
        }
        return reply;
    }

    /** Details.php AddTest: stores the test; "false" when none of the chosen chapters has questions. */
    private Object addTest(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        JsonArray chapterIds = new JsonArray();
        int questions = 0;
        for (String id : indexed(params, "chapter_id").values()) {
            chapterIds.add(id);
            for (JsonObject ch : chapters(null)) {
                if (str(ch, "id").equals(id)) {
                    questions += ch.getAsJsonArray("questions").size();
                }
            }
        }
        if (!"AddTest".equals(params.get("req_type")) || questions == 0) {
            reply.put("status", "false");
            reply.put("msg", "No questions available for the chosen chapters");
            return reply;
        }
        JsonArray tests = area().getAsJsonArray("tests");
        JsonObject test = new JsonObject();
        test.addProperty("exam_id", nextId(tests, "exam_id", 7001));
        test.addProperty("tutor_id", params.getOrDefault("tutor_id", ""));
        test.addProperty("class_id", params.getOrDefault("class_id", ""));
        test.addProperty("subject_id", params.getOrDefault("subject_id", ""));
        test.addProperty("exam_date", params.getOrDefault("exam_date", ""));
        test.addProperty("exam_time", params.getOrDefault("exam_time", ""));
        test.add("chapter_ids", chapterIds);
        tests.add(test);
        reply.put("status", "true");
        reply.put("msg", "Test added");
        return reply;
    }

    /** Test.php View: the paper of a stored test, its questions drawn from its chapters. */
    private Object examPaper(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (JsonElement t : area().getAsJsonArray("tests")) {
            JsonObject test = t.getAsJsonObject();
            if (str(test, "exam_id").equals(params.get("exam_id"))) {
                for (JsonObject c : classes(null)) {
                    if (str(c, "id").equals(str(test, "class_id"))) {
                        reply.put("class_name", str(c, "name"));
                    }
                }
                for (JsonObject s : subjects(null)) {
                    if (str(s, "id").equals(str(test, "subject_id"))) {
                        reply.put("subject_name", str(s, "name"));
                    }
                }
                reply.put("exam_time", str(test, "exam_time"));
                List<String> questions = new ArrayList<>();
                for (JsonElement id : test.getAsJsonArray("chapter_ids")) {
                    for (JsonObject ch : chapters(null)) {
                        if (str(ch, "id").equals(id.getAsString())) {
                            ch.getAsJsonArray("questions").forEach(q -> questions.add(q.getAsString()));
                        }
                    }
                }
                reply.put("questions", questions);
                reply.put("download_link", "https://www.learning-portal.example/papers/" + str(test, "exam_id") + ".pdf");
            }
        }
        return reply;
    }

    // ---- queries filter

    private Object areaFilter(Map<String, String> params) {
        List<JsonObject> areas = new ArrayList<>();
        area().getAsJsonArray("areas").forEach(a -> areas.add(a.getAsJsonObject()));
        return Map.of("data", idNames(areas));
    }

    private Object queryFilter(Map<String, String> params) {
        List<JsonObject> items = new ArrayList<>();
        switch (params.getOrDefault("filter_type", "")) {
            case "Boards":
                area().getAsJsonArray("boards").forEach(b -> items.add(b.getAsJsonObject()));
                break;
            case "Classes":
                items.addAll(classes(null));
                break;
            case "Subjects":
                items.addAll(subjects(null));
                break;
            default:
                break;
        }
        return Map.of("data", idNames(items));
    }

    // ---- orientation module test and report

    private JsonObject section(Map<String, String> params) {
        JsonObject sections = area().getAsJsonObject("orientation_sections");
        String id = params.getOrDefault("section_id", "");
        return sections.has(id) ? sections.getAsJsonObject(id) : null;
    }

    private Object orientationQuestions(Map<String, String> params) {
        JsonObject section = section(params);
        JsonArray questions = new JsonArray();
        if (section != null) {
            for (JsonElement q : section.getAsJsonArray("questions")) {
                JsonObject shown = q.getAsJsonObject().deepCopy();
                shown.remove("answer");
                questions.add(shown);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("Questions", questions);
        return reply;
    }

    /** Stores the answers given per question id; every question of the section must be answered right to pass. */
    private Object orientationSave(Map<String, String> params) {
        JsonObject section = section(params);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (section == null || !knownUser(params)) {
            reply.put("status", false);
            return reply;
        }
        JsonObject answers = new JsonObject();
        indexed(params, "answer").forEach(answers::addProperty);
        area().getAsJsonObject("orientation_results").add(params.get("user_id") + ":" + params.get("section_id"), answers);
        boolean passed = true;
        for (JsonElement q : section.getAsJsonArray("questions")) {
            passed &= str(q.getAsJsonObject(), "answer").equals(str(answers, str(q.getAsJsonObject(), "id")));
        }
        if (passed) {
            new OrientationOperations(backend).completeModule(params.get("user_id"), params.get("section_id"));
        }
        reply.put("status", true);
        return reply;
    }

    private Object orientationReport(Map<String, String> params) {
        JsonObject section = section(params);
        JsonObject answers = area().getAsJsonObject("orientation_results")
                .getAsJsonObject(params.get("user_id") + ":" + params.get("section_id"));
        Map<String, Object> reply = new LinkedHashMap<>();
        List<Map<String, Object>> report = new ArrayList<>();
        boolean passed = section != null && answers != null;
        if (section != null) {
            for (JsonElement q : section.getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                boolean right = answers != null && str(question, "answer").equals(str(answers, str(question, "id")));
                passed &= right;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("qes", str(question, "qes"));
                row.put("is_correct", right ? 1 : 0);
                report.add(row);
            }
            reply.put("report_title", str(section, "title") + (passed ? ": passed" : ": not passed"));
            reply.put("description", str(section, "description"));
            reply.put("note", str(section, "note"));
            reply.put("is_last", section.get("is_last").getAsInt());
        }
        reply.put("report", report);
        reply.put("test_played", passed ? 1 : 0);
        return reply;
    }

    // ---- student benchmark test: the student's details

    private JsonObject student(Map<String, String> params) {
        JsonObject students = area().getAsJsonObject("benchmark_students");
        String id = params.getOrDefault("user_id", "");
        return students.has(id) ? students.getAsJsonObject(id) : null;
    }

    private Object benchmarkUser(Map<String, String> params) {
        JsonObject student = student(params);
        return Map.of("first_name", student == null ? "" : str(student, "first_name"));
    }

    /** Stores the details given for the student who sat a benchmark test (a demo student or a connect's). */
    private Object benchmarkUserUpdate(Map<String, String> params) {
        JsonObject student = new JsonObject();
        student.addProperty("first_name", params.getOrDefault("first_name", ""));
        student.addProperty("last_name", params.getOrDefault("last_name", ""));
        student.addProperty("user_email", params.getOrDefault("user_email", ""));
        area().getAsJsonObject("benchmark_students").add(params.getOrDefault("user_id", ""), student);
        return Map.of();
    }

    // ---- registration video

    private Object registrationVideo(Map<String, String> params) {
        List<String> videos = new ArrayList<>();
        area().getAsJsonArray("registration_videos").forEach(v -> videos.add(v.getAsString()));
        return Map.of("msg", videos.isEmpty() ? "No videos" : "Videos found", "video", videos);
    }

    // ---- OTP login on a new device

    private Object verifyLogin(Map<String, String> params) {
        JsonObject tutor = backend.tutors.get(decode(params.getOrDefault("username", "")));
        Map<String, Object> reply = new LinkedHashMap<>();
        String sent = tutor == null ? null : ProfileOperations.otpSentTo(backend, tutor.get("mobile").getAsString());
        if (sent == null || !sent.equals(decode(params.getOrDefault("otp", "")))) {
            reply.put("status", "false");
            reply.put("message", "The OTP is wrong");
            return reply;
        }
        backend.area("profile").getAsJsonObject("otps").remove(tutor.get("mobile").getAsString());
        String session = Long.toHexString(random.nextLong());
        tutor.addProperty("session_id", session);
        tutor.addProperty("device_id", params.getOrDefault("device_id", ""));
        reply.put("status", "true");
        reply.put("message", "Logged in");
        reply.put("user_id", tutor.get("user_id").getAsString());
        reply.put("user_name", tutor.get("name").getAsString());
        reply.put("session_id", session);
        reply.put("account_type", "Tutor");
        return reply;
    }

    // ---- help centre

    /** TWS_2021 index.php by module and action or method: the FAQ and a question's feedback. */
    private Object moduleAction(Map<String, String> params) {
        if ("Concern".equals(params.get("module")) && "GetFAQ".equals(params.get("action"))) {
            return ok("categories", area().getAsJsonArray("faq_categories"));
        }
        if ("Concern".equals(params.get("module")) && "SaveFeedback".equals(params.get("method"))) {
            JsonObject feedback = new JsonObject();
            feedback.addProperty("user_id", params.getOrDefault("user_id", ""));
            feedback.addProperty("question_id", params.getOrDefault("question_id", ""));
            feedback.addProperty("feedback", params.getOrDefault("feedback", ""));
            area().getAsJsonArray("faq_feedback").add(feedback);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", true);
            reply.put("msg", "Thank you for your feedback");
            reply.put("error", false);
            return reply;
        }
        return fail("Unknown operation");
    }

    /**
     * Raise concern v2 (type/module) and deactivation v2 (option/task): a new concern of the tutor, kept
     * in the concerns area, which hands its help-centre requests (details or description) here too.
     */
    Object raiseConcern(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String text = params.containsKey("details") ? params.get("details") : params.getOrDefault("description", "");
        if (!knownUser(params) || text.trim().isEmpty()) {
            reply.put("status", false);
            reply.put("msg", "Please describe your concern");
            reply.put("error", true);
            return reply;
        }
        String type = params.containsKey("concern_type") ? params.get("concern_type") : params.getOrDefault("category", "");
        // A demo's or connect's id comes encoded, a general concern's user id plain; a deactivation sends none.
        JsonObject concern = new ConcernOperations(backend).add(params.get("user_id"), type,
                params.containsKey("reference_id") ? decode(params.get("reference_id")) : "", params.getOrDefault("reason", ""), text);
        concern.addProperty("sub_reason", params.getOrDefault("sub_reason", ""));
        concern.addProperty("faq_id", params.getOrDefault("faq_id", ""));
        reply.put("status", true);
        reply.put("msg", "Your concern number is " + str(concern, "concern_id"));
        reply.put("error", false);
        return reply;
    }

    /** The title of the help centre's topic (FAQ category) a concern was raised from, "" for none. */
    String faqTopic(String categoryId) {
        for (JsonElement c : area().getAsJsonArray("faq_categories")) {
            if (str(c.getAsJsonObject(), "category_id").equals(categoryId)) {
                return str(c.getAsJsonObject(), "title");
            }
        }
        return "";
    }

    private JsonObject concern(String id, String userId) {
        for (JsonElement c : backend.area("concerns").getAsJsonArray("concerns")) {
            JsonObject concern = c.getAsJsonObject();
            if (str(concern, "concern_id").equals(id) && str(concern, "tutor_id").equals(userId)) {
                return concern;
            }
        }
        return null;
    }

    /** type=Concern by action: a concern's detail, "not resolved", a comment. */
    private Object concernAction(Map<String, String> params) {
        String action = params.getOrDefault("action", "");
        String id = params.getOrDefault("concern_id", "");
        JsonObject concern = concern(id, params.getOrDefault("user_id", ""));
        if (concern == null) {
            concern = concern(decode(id), params.getOrDefault("user_id", ""));
        }
        if (concern == null) {
            return fail("No such concern");
        }
        switch (action) {
            case "ConcernDetails": {
                JsonObject reply = new JsonObject();
                reply.addProperty("error", false);
                reply.addProperty("success", true);
                for (String key : List.of("status", "concern", "date")) {
                    reply.addProperty(key, str(concern, key));
                }
                reply.addProperty("category", new ConcernOperations(backend).category(concern));
                // The support's reply first, then the tutor's comments added since.
                JsonArray comments = new JsonArray();
                if (!str(concern, "comment").isEmpty()) {
                    JsonObject support = new JsonObject();
                    support.addProperty("comment", str(concern, "comment"));
                    support.addProperty("commented_by", "Support");
                    support.addProperty("date", "");
                    comments.add(support);
                }
                if (concern.has("comments")) {
                    comments.addAll(concern.getAsJsonArray("comments"));
                }
                reply.add("comments", comments);
                return reply;
            }
            case "ConcernNotResolved":
                concern.addProperty("status", "Reopened");
                return ok("Your concern has been reopened");
            case "AddComment": {
                String text = params.getOrDefault("comment", "").trim();
                if (text.isEmpty()) {
                    return fail("Please write a comment");
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("comment", text);
                comment.addProperty("commented_by", backend.tutorById(params.get("user_id")).get("name").getAsString());
                comment.addProperty("date", java.time.LocalDate.now().toString());
                if (!concern.has("comments")) {
                    concern.add("comments", new JsonArray());
                }
                concern.getAsJsonArray("comments").add(comment);
                return ok("Your comment has been added");
            }
            default:
                return fail("Unknown action");
        }
    }

    /** The tutor's accepted demos, which the queries area holds (its Demo.php:Accepted lists them too). */
    private Object acceptedDemos(Map<String, String> params) {
        List<Map<String, Object>> demos = new ArrayList<>();
        for (JsonElement d : backend.area("queries").getAsJsonArray("demos")) {
            JsonObject demo = d.getAsJsonObject();
            if (str(demo, "tutor_id").equals(params.get("user_id")) && "Accepted".equals(params.get("status"))) {
                Map<String, Object> row = QueryOperations.demoRow(demo);
                row.put("demo_id", encode(str(demo, "demo_id")));
                demos.add(row);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", false);
        reply.put("Accepted", demos);
        return reply;
    }

    private static String encode(String id) {
        return Base64.getEncoder().encodeToString(id.getBytes(StandardCharsets.UTF_8));
    }

    private Object onlineCourses(Map<String, String> params) {
        return ok("data", area().getAsJsonArray("online_courses"));
    }

    /** The tutor's connects still taught, as the students area keeps them. */
    private List<JsonObject> students(String tutorId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement s : backend.area("students").getAsJsonArray("connects")) {
            if (str(s.getAsJsonObject(), "tutor_id").equals(tutorId) && !str(s.getAsJsonObject(), "status").equals("closed")) {
                found.add(s.getAsJsonObject());
            }
        }
        return found;
    }

    private Object connects(Map<String, String> params) {
        List<Map<String, String>> connects = new ArrayList<>();
        for (JsonObject s : students(params.get("user_id"))) {
            connects.add(Map.of("connect_id", str(s, "row_id"), "student_name", str(s, "student")));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", false);
        reply.put("connects", connects);
        return reply;
    }

    // ---- attendance by date, re-allowed classes

    private Object myStudents(Map<String, String> params) {
        if (!"MyStudent".equals(params.get("action"))) {
            return fail("Unknown action");
        }
        List<Map<String, String>> students = new ArrayList<>();
        for (JsonObject s : students(params.get("user_id"))) {
            // the attendance entry decodes both
            students.add(Map.of("connect_id", encode(str(s, "row_id")), "student_name", encode(str(s, "student"))));
        }
        Map<String, Object> reply = ok("");
        reply.put("students", students);
        return reply;
    }

    /** The online classes (connects marked "online") whose student is not allowed to join again yet. */
    private Object onlineConnects(Map<String, String> params) {
        List<Map<String, String>> data = new ArrayList<>();
        for (JsonObject s : students(params.get("user_id"))) {
            if (str(s, "online").equals("true") && !str(s, "reallowed").equals("true")) {
                data.add(Map.of("id", str(s, "row_id"), "name", str(s, "student")));
            }
        }
        Map<String, Object> reply = ok("");
        reply.put("data", data);
        return reply;
    }

    private Object resetClass(Map<String, String> params) {
        String connectId = decode(params.getOrDefault("connect_id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        for (JsonObject s : students(params.get("user_id"))) {
            if (str(s, "row_id").equals(connectId) && str(s, "online").equals("true")) {
                s.addProperty("reallowed", Boolean.parseBoolean(params.getOrDefault("is_reallowed", "false")));
                reply.put("status", true);
                reply.put("msg", str(s, "student") + " can join the class again");
                reply.put("error", false);
                return reply;
            }
        }
        reply.put("status", false);
        reply.put("msg", "No such online class");
        reply.put("error", true);
        return reply;
    }

    /** TWS_2021 Attendance.php by action: a connect's session on a date (dd-MM-yyyy) as the attendance area holds it, and its entry. */
    private Object attendanceAction(Map<String, String> params) {
        String connectId = decode(params.getOrDefault("connect_id", ""));
        AttendanceOperations attendance = new AttendanceOperations(backend);
        java.time.format.DateTimeFormatter dmy = java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy");
        switch (params.getOrDefault("action", "")) {
            case "CheckMarkedAttendence": {
                Map<String, Object> reply = ok("");
                reply.put("attendance_id", "");
                JsonObject session = attendance.sessionOn(connectId, java.time.LocalDate.parse(params.getOrDefault("date", ""), dmy));
                if (session != null) {
                    reply.put("attendance_id", str(session, "id"));
                    reply.put("start_time", java.time.LocalTime.parse(str(session, "start")).format(java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss")));
                }
                return reply;
            }
            case "StopTimerByUser": {
                boolean own = false;
                for (JsonObject s : students(params.get("user_id"))) {
                    own |= str(s, "row_id").equals(connectId);
                }
                if (!own) {
                    return fail("No such student");
                }
                String start = params.getOrDefault("start_time", ""), end = params.getOrDefault("end_time", "");
                if (start.isEmpty() || end.isEmpty() || end.compareTo(start) <= 0) {
                    return fail("The end time must be after the start time");
                }
                attendance.enter(connectId, java.time.LocalDate.parse(params.getOrDefault("attendance_date", ""), dmy),
                        java.time.LocalTime.parse(start), java.time.LocalTime.parse(end));
                return ok("Attendance saved");
            }
            default:
                return fail("Unknown action");
        }
    }

    // ---- event payments, group courses and their payments

    private Object eventPayments(Map<String, String> params) {
        return userRows(params, "event_payments", "payments");
    }

    /** The rows of a list of this area that belong to the user sent, under the reply's key. */
    private JsonObject userRows(Map<String, String> params, String list, String key) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : area().getAsJsonArray(list)) {
            if (str(row.getAsJsonObject(), "user_id").equals(params.get("user_id"))) {
                rows.add(row);
            }
        }
        return ok(key, rows);
    }

    private JsonObject course(Map<String, String> params) {
        for (JsonElement c : area().getAsJsonArray("courses")) {
            JsonObject course = c.getAsJsonObject();
            if (str(course, "tutor_id").equals(params.get("user_id"))
                    && (str(course, "course_id").equals(params.get("course_id")) || str(course, "course_id").equals(decode(params.getOrDefault("course_id", ""))))) {
                return course;
            }
        }
        return null;
    }

    private Object courseList(Map<String, String> params) {
        List<Map<String, String>> courses = new ArrayList<>();
        for (JsonElement c : area().getAsJsonArray("courses")) {
            JsonObject course = c.getAsJsonObject();
            if (str(course, "tutor_id").equals(params.get("user_id"))) {
                courses.add(Map.of("course_id", str(course, "course_id"), "course_name", str(course, "course_name"),
                        "start_date", str(course, "start_date")));
            }
        }
        Map<String, Object> reply = ok("");
        reply.put("courses", courses);
        return reply;
    }

    /** A list the course holds: its "schedule" or its "payments". */
    private Object courseList(Map<String, String> params, String list) {
        JsonObject course = course(params);
        if (course == null) {
            return fail("No such course");
        }
        return ok(list, course.getAsJsonArray(list));
    }

    // ---- mentee rating, bank transfers, content

    private Object menteeQuestions(Map<String, String> params) {
        return ok("questions", area().getAsJsonArray("mentee_questions"));
    }

    private Object menteeSave(Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (!knownUser(params) || params.getOrDefault("mentee_id", "").isEmpty()) {
            reply.put("status", false);
            reply.put("msg", "No such mentee");
            reply.put("error", true);
            return reply;
        }
        JsonObject rating = new JsonObject();
        for (String key : List.of("user_id", "mentee_id", "group_id", "details", "feedback")) {
            rating.addProperty(key, params.getOrDefault(key, ""));
        }
        area().getAsJsonArray("mentee_ratings").add(rating);
        reply.put("status", true);
        reply.put("msg", "Thank you for rating your mentee");
        reply.put("error", false);
        return reply;
    }

    private Object transferHistory(Map<String, String> params) {
        return userRows(params, "transfers", "history");
    }

    private Object contentChapters(Map<String, String> params) {
        JsonArray data = new JsonArray();
        for (JsonElement c : area().getAsJsonArray("content")) {
            JsonObject subject = c.getAsJsonObject();
            if (str(subject, "board_type").equalsIgnoreCase(params.getOrDefault("board_type", ""))
                    && str(subject, "class_name").equalsIgnoreCase(params.getOrDefault("class_name", ""))) {
                JsonObject row = new JsonObject();
                row.addProperty("title", str(subject, "subject_name"));
                row.addProperty("subject_name", str(subject, "subject_name"));
                row.addProperty("has_sub_subjects", subject.has("sub_subjects"));
                row.add("chapters", subject.has("chapters") ? subject.getAsJsonArray("chapters") : new JsonArray());
                row.add("sub_subjects", subject.has("sub_subjects") ? subject.getAsJsonArray("sub_subjects") : new JsonArray());
                data.add(row);
            }
        }
        return ok("data", data);
    }

    /** A chapter's content of one kind (the tabs of ContentActivity): its titled links. */
    private Object chapterContent(Map<String, String> params) {
        if (!knownUser(params)) {
            return fail("Unknown tutor");
        }
        JsonArray data = new JsonArray();
        for (JsonElement c : area().getAsJsonArray("content_items")) {
            JsonObject item = c.getAsJsonObject();
            if (str(item, "content_id").equals(params.get("content_id")) && str(item, "content_type").equals(params.get("content_type"))) {
                JsonObject row = new JsonObject();
                row.addProperty("title", str(item, "title"));
                row.addProperty("link", str(item, "link"));
                data.add(row);
            }
        }
        return ok("data", data);
    }
}
