/*
 * Backend stand-in: the operations of students, analytics and content (jobs J41-J48): the tutor's
 * connects, a connect's details, exam results uploaded, the content's subjects and chapters with
 * their started/completed marks, the chapter quizzes (questions held here, answers scored here),
 * the reports computed from the marks and the quiz attempts, and the benchmark subjects and
 * reports. It is the one home of the benchmark exams and their sittings, a demo student's too
 * (the queries area reads them here). Its seed data stands under "students" in seed.json.
 */
package com.evrara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

class StudentOperations {
    private final Backend backend;

    StudentOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
        operations.put("Student.php:MyStudent", this::myStudents);
        operations.put("Student.php:Details", this::details);
        operations.put("index.php:ExamResults:GetAddForm", this::addForm);
        operations.put("index.php:ExamResults:AddResult", this::addResult);
        operations.put("index.php:Reports:GetSubjects", this::reportSubjects);
        operations.put("index.php:Reports:SubjectProgress", this::subjectProgress);
        operations.put("index.php:Reports:GetChaptersList", this::reportChapters);
        operations.put("index.php:Reports:ChapterLevelProgress", this::chapterLevelProgress);
        operations.put("index.php:Reports:ProgresReport", this::progressReport);
        operations.put("index.php:Reports:ActivityReport", this::activityReport);
        operations.put("index.php:Content:GetSubjects", this::contentSubjects);
        operations.put("index.php:Content:GetChapters", this::contentChapters);
        operations.put("index.php:Content:MarkStart", p -> mark(p, "started"));
        operations.put("index.php:Content:MarkComplete", p -> mark(p, "completed"));
        operations.put("index.php:Content:ChapterProgress", this::chapterProgress);
        operations.put("index.php:Content:getNabuExamQuestion", this::quizQuestions);
        operations.put("index.php:Content:saveNabuExam", this::saveQuiz);
        operations.put("index.php:Content:NabuReport", this::quizReport);
        operations.put("index.php:Benchmark:getConnectSubjects", this::benchmarkSubjects);
        operations.put("index.php:Benchmark:getNewUserBenchmarkExamReport", this::benchmarkReport);
        operations.put("index.php:Benchmark:getBenchmarkExamQuestion", this::benchmarkQuestions);
        operations.put("index.php:Benchmark:saveBenchmarkExam", this::saveBenchmark);
    }

    private JsonObject area() {
        return backend.area("students");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private JsonObject connect(String rowId) {
        for (JsonElement c : area().getAsJsonArray("connects")) {
            if (str(c.getAsJsonObject(), "row_id").equals(rowId)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** The connect's benchmarks, one per subject it has one for. */
    private List<JsonObject> benchmarks(String rowId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement b : area().getAsJsonArray("benchmarks")) {
            if (str(b.getAsJsonObject(), "connect_id").equals(rowId)) {
                list.add(b.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject subject(String subjectId) {
        for (JsonElement s : area().getAsJsonArray("subjects")) {
            if (str(s.getAsJsonObject(), "subject_id").equals(subjectId)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    /** The chapters of a subject, in order, over all its parts. */
    private List<JsonObject> chapters(String subjectId) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject subject = subject(subjectId);
        if (subject != null) {
            for (JsonElement part : subject.getAsJsonArray("parts")) {
                for (JsonElement chapter : part.getAsJsonObject().getAsJsonArray("chapters")) {
                    list.add(chapter.getAsJsonObject());
                }
            }
        }
        return list;
    }

    private String subjectOfChapter(String chapterId) {
        for (JsonElement s : area().getAsJsonArray("subjects")) {
            String subjectId = str(s.getAsJsonObject(), "subject_id");
            for (JsonObject chapter : chapters(subjectId)) {
                if (str(chapter, "id").equals(chapterId)) {
                    return subjectId;
                }
            }
        }
        return "";
    }

    private String chapterName(String chapterId) {
        for (JsonElement s : area().getAsJsonArray("subjects")) {
            for (JsonObject chapter : chapters(str(s.getAsJsonObject(), "subject_id"))) {
                if (str(chapter, "id").equals(chapterId)) {
                    return str(chapter, "name");
                }
            }
        }
        return "";
    }

    private JsonObject markOf(String rowId, String chapterId) {
        for (JsonElement m : area().getAsJsonArray("marks")) {
            JsonObject mark = m.getAsJsonObject();
            if (str(mark, "connect_id").equals(rowId) && str(mark, "chapter_id").equals(chapterId)) {
                return mark;
            }
        }
        return null;
    }

    private JsonObject quiz(String examId) {
        for (JsonElement q : area().getAsJsonArray("quizzes")) {
            if (str(q.getAsJsonObject(), "exam_id").equals(examId)) {
                return q.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> quizzesOfChapter(String chapterId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement q : area().getAsJsonArray("quizzes")) {
            if (str(q.getAsJsonObject(), "chapter_id").equals(chapterId)) {
                list.add(q.getAsJsonObject());
            }
        }
        list.sort((a, b) -> Integer.compare(Integer.parseInt(str(a, "level")), Integer.parseInt(str(b, "level"))));
        return list;
    }

    /** The connect's latest attempt of a quiz, or null when not played. */
    private JsonObject latestAttempt(String rowId, String examId) {
        JsonObject latest = null;
        for (JsonElement a : area().getAsJsonArray("attempts")) {
            JsonObject attempt = a.getAsJsonObject();
            if (str(attempt, "connect_id").equals(rowId) && str(attempt, "exam_id").equals(examId)) {
                latest = attempt;
            }
        }
        return latest;
    }

    private static int seconds(String hms) {
        int total = 0;
        for (String part : hms.split(":")) {
            total = total * 60 + (part.matches("\\d+") ? Integer.parseInt(part) : 0);
        }
        return total;
    }

    /** Scores an attempt against the quiz's correct answers. */
    private Map<String, Integer> score(JsonObject attempt) {
        JsonObject quiz = quiz(str(attempt, "exam_id"));
        JsonObject answers = attempt.getAsJsonObject("answers");
        JsonObject times = attempt.getAsJsonObject("qtime");
        int correct = 0, incorrect = 0, unattempted = 0, correctTime = 0, incorrectTime = 0, total = 0;
        for (JsonElement q : quiz.getAsJsonArray("questions")) {
            String questionId = str(q.getAsJsonObject(), "question_id");
            String answer = str(answers, questionId);
            int time = seconds(str(times, questionId));
            total++;
            if (answer.isEmpty()) {
                unattempted++;
            } else if (answer.equals(correctAnswer(q.getAsJsonObject()))) {
                correct++;
                correctTime += time;
            } else {
                incorrect++;
                incorrectTime += time;
            }
        }
        Map<String, Integer> score = new LinkedHashMap<>();
        score.put("total", total);
        score.put("correct", correct);
        score.put("incorrect", incorrect);
        score.put("unattempt", unattempted);
        score.put("correct_time", correctTime);
        score.put("incorrect_time", incorrectTime);
        score.put("score", total == 0 ? 0 : Math.round(correct * 100f / total));
        return score;
    }

    private static String correctAnswer(JsonObject question) {
        for (JsonElement a : question.getAsJsonArray("answers")) {
            if (a.getAsJsonObject().get("is_correct").getAsInt() == 1) {
                return str(a.getAsJsonObject(), "answer_id");
            }
        }
        return "";
    }

    /** The scores of the connect's latest attempt at each level of a chapter's quiz. */
    private List<Integer> chapterScores(String rowId, String chapterId) {
        List<Integer> scores = new ArrayList<>();
        for (JsonObject quiz : quizzesOfChapter(chapterId)) {
            JsonObject attempt = latestAttempt(rowId, str(quiz, "exam_id"));
            if (attempt != null) {
                scores.add(score(attempt).get("score"));
            }
        }
        return scores;
    }

    private static int average(List<Integer> values) {
        return values.isEmpty() ? 0 : Math.round((float) values.stream().mapToInt(Integer::intValue).sum() / values.size());
    }

    private static Map<String, Object> message(String status, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        return reply;
    }

    // ---- students (J41-J43) ----

    private Object myStudents(Map<String, String> params) {
        List<Map<String, Object>> fresh = new ArrayList<>(), closed = new ArrayList<>();
        for (JsonElement c : area().getAsJsonArray("connects")) {
            JsonObject connect = c.getAsJsonObject();
            if (!str(connect, "tutor_id").equals(params.getOrDefault("tutor_id", ""))) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[]{"row_id", "student", "student_id", "subject", "board", "class", "fees", "days"}) {
                row.put(key, str(connect, key));
            }
            ("closed".equals(str(connect, "status")) ? closed : fresh).add(row);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("net_time", new AttendanceOperations(backend).netTimeThisMonth(params.getOrDefault("tutor_id", "")));
        reply.put("NewConnects", fresh);
        reply.put("ClosedConnects", closed);
        return reply;
    }

    /** A connect's details; the hub sends its row id as advance_id, the closed student's screen as connect_id. */
    private Object details(Map<String, String> params) {
        JsonObject connect = connect(params.getOrDefault("advance_id", params.getOrDefault("connect_id", "")));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (connect == null) {
            return reply;
        }
        for (String key : new String[]{"student", "student_id", "board", "class", "subject", "start_time", "end_time",
                "days", "fees", "fees_type", "parent_number"}) {
            reply.put(key, str(connect, key));
        }
        reply.put("raise_status", connect.get("raise_status").getAsInt());
        reply.put("benchmark_availability", benchmarks(str(connect, "row_id")).isEmpty() ? "0" : "1");
        reply.put("content_availability", contentAvailability(connect));
        return reply;
    }

    /** "1" when the connect's subjects have content (the attendance screen asks too), else "0". */
    static String contentAvailability(JsonObject connect) {
        return connect.getAsJsonArray("subject_ids").size() == 0 ? "0" : "1";
    }

    // ---- exam results (J44) ----

    private Object addForm(Map<String, String> params) {
        return area().getAsJsonObject("exam_form");
    }

    private static String optionName(JsonArray options, String id) {
        for (JsonElement o : options) {
            if (str(o.getAsJsonObject(), "id").equals(id) && !"0".equals(id)) {
                return str(o.getAsJsonObject(), "name");
            }
        }
        return null;
    }

    /** A multipart upload: the result and its marksheet are stored against the student. */
    private Object addResult(Map<String, String> params) {
        JsonObject form = area().getAsJsonObject("exam_form");
        String exam = optionName(form.getAsJsonArray("exam_list"), params.getOrDefault("exam_id", ""));
        String board = optionName(form.getAsJsonArray("board_list"), params.getOrDefault("board_id", ""));
        String standard = optionName(form.getAsJsonArray("class_list"), params.getOrDefault("class_id", ""));
        String student = params.getOrDefault("student_id", "");
        boolean known = false;
        for (JsonElement c : area().getAsJsonArray("connects")) {
            known |= str(c.getAsJsonObject(), "student_id").equals(student)
                    && str(c.getAsJsonObject(), "tutor_id").equals(params.getOrDefault("user_id", ""));
        }
        if (!known) {
            return message("false", "This student is not one of yours");
        }
        if (exam == null || board == null || standard == null || !params.containsKey("mydoc")) {
            return message("false", "Please fill in the exam, board, class and the marksheet");
        }
        String total = params.getOrDefault("total_marks", ""), scored = params.getOrDefault("scored_marks", "");
        String grade = params.getOrDefault("grade", "");
        if (grade.isEmpty() && !(total.matches("\\d+") && scored.matches("\\d+"))) {
            return message("false", "Please enter the marks or the grade");
        }
        if (grade.isEmpty() && Integer.parseInt(scored) > Integer.parseInt(total)) {
            return message("false", "Scored marks cannot be more than the total marks");
        }
        JsonObject result = new JsonObject();
        result.addProperty("student_id", student);
        result.addProperty("tutor_id", params.get("user_id"));
        result.addProperty("exam", exam);
        result.addProperty("year", params.getOrDefault("year", ""));
        result.addProperty("board", board);
        result.addProperty("class", standard);
        result.addProperty("total_marks", total);
        result.addProperty("scored_marks", scored);
        result.addProperty("grade", grade);
        result.addProperty("file", params.get("mydoc"));
        result.addProperty("file_size", params.getOrDefault("mydoc.size", "0"));
        area().getAsJsonArray("results").add(result);
        return message("true", exam + " " + params.getOrDefault("year", "") + " result saved");
    }

    // ---- analytics (J45) ----

    private List<Map<String, Object>> connectSubjects(String rowId) {
        List<Map<String, Object>> list = new ArrayList<>();
        JsonObject connect = connect(rowId);
        if (connect != null) {
            for (JsonElement id : connect.getAsJsonArray("subject_ids")) {
                JsonObject subject = subject(id.getAsString());
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("subject_id", str(subject, "subject_id"));
                item.put("subject_name", str(subject, "subject_name"));
                list.add(item);
            }
        }
        return list;
    }

    private Object reportSubjects(Map<String, String> params) {
        return Map.of("subject", connectSubjects(params.getOrDefault("connect_id", "")));
    }

    /** The subject's benchmark score and the average of its chapters' quiz scores. */
    private Object subjectProgress(Map<String, String> params) {
        String rowId = params.getOrDefault("connect_id", ""), subjectId = params.getOrDefault("subject_id", "");
        int benchmark = 0;
        for (JsonObject b : benchmarks(rowId)) {
            Map<String, Object> result = benchmarkResult(studentOf(rowId), str(b, "exam_id"));
            if (str(b, "subject_id").equals(subjectId) && result != null) {
                benchmark = (int) result.get("score");
            }
        }
        List<Integer> scores = new ArrayList<>();
        for (JsonObject chapter : chapters(subjectId)) {
            scores.addAll(chapterScores(rowId, str(chapter, "id")));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("benchmark_score", benchmark);
        reply.put("nabu_average", average(scores));
        return reply;
    }

    /** The subject's parts and chapters; with marks (content) or with quiz averages (reports). */
    private List<Map<String, Object>> tree(String rowId, String subjectId, boolean marks) {
        List<Map<String, Object>> data = new ArrayList<>();
        JsonObject subject = subject(subjectId);
        if (subject == null) {
            return data;
        }
        for (JsonElement p : subject.getAsJsonArray("parts")) {
            List<Map<String, Object>> children = new ArrayList<>();
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("chapters")) {
                String chapterId = str(c.getAsJsonObject(), "id");
                Map<String, Object> child = new LinkedHashMap<>();
                child.put("id", chapterId);
                child.put("name", str(c.getAsJsonObject(), "name"));
                if (marks) {
                    JsonObject mark = markOf(rowId, chapterId);
                    // The app's words: "start" = not started yet, "stop" = started, "completed".
                    child.put("marked_status", mark == null ? "start" : "started".equals(str(mark, "status")) ? "stop" : "completed");
                } else {
                    child.put("avg", average(chapterScores(rowId, chapterId)));
                }
                children.add(child);
            }
            Map<String, Object> part = new LinkedHashMap<>();
            part.put("name", str(p.getAsJsonObject(), "name"));
            part.put("child", children);
            data.add(part);
        }
        return data;
    }

    private Object reportChapters(Map<String, String> params) {
        return Map.of("data", tree(params.getOrDefault("connect_id", ""), params.getOrDefault("subject_id", ""), false));
    }

    /** Per quiz level played: the latest attempt's counts, score and time; the chapter's average over them. */
    private Object chapterLevelProgress(Map<String, String> params) {
        String rowId = params.getOrDefault("connect_id", "");
        List<Map<String, Object>> levels = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        for (JsonObject quiz : quizzesOfChapter(params.getOrDefault("chapter_id", ""))) {
            JsonObject attempt = latestAttempt(rowId, str(quiz, "exam_id"));
            if (attempt == null) {
                continue;
            }
            Map<String, Integer> score = score(attempt);
            Map<String, Object> level = new LinkedHashMap<>();
            level.put("level", str(quiz, "level"));
            level.put("avg", String.valueOf(score.get("score")));
            level.put("correct", String.valueOf(score.get("correct")));
            level.put("incorrect", String.valueOf(score.get("incorrect")));
            level.put("unattempt", String.valueOf(score.get("unattempt")));
            level.put("time_taken", str(attempt, "time_taken"));
            levels.add(level);
            scores.add(score.get("score"));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("chapter_avg", average(scores));
        reply.put("levels", levels);
        return reply;
    }

    /** Each chapter of the subject, completed (status 1, with its date) or not; avg = share completed. */
    private Object progressReport(Map<String, String> params) {
        String rowId = params.getOrDefault("connect_id", "");
        List<Map<String, Object>> report = new ArrayList<>();
        int completed = 0;
        List<JsonObject> chapters = chapters(params.getOrDefault("subject_id", ""));
        for (JsonObject chapter : chapters) {
            JsonObject mark = markOf(rowId, str(chapter, "id"));
            boolean done = mark != null && "completed".equals(str(mark, "status"));
            completed += done ? 1 : 0;
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("name", str(chapter, "name"));
            entry.put("date", done ? str(mark, "completed") : "-");
            entry.put("status", done ? 1 : 0);
            report.add(entry);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("avg", chapters.isEmpty() ? 0 : Math.round(completed * 100f / chapters.size()));
        reply.put("report", report);
        return reply;
    }

    /** What was done in the subject: chapters started and completed, quiz levels played, newest first. */
    private Object activityReport(Map<String, String> params) {
        String rowId = params.getOrDefault("connect_id", "");
        List<String[]> activities = new ArrayList<>();
        for (JsonObject chapter : chapters(params.getOrDefault("subject_id", ""))) {
            String chapterId = str(chapter, "id");
            JsonObject mark = markOf(rowId, chapterId);
            if (mark != null) {
                activities.add(new String[]{str(mark, "started"), "Started " + str(chapter, "name")});
                if ("completed".equals(str(mark, "status"))) {
                    activities.add(new String[]{str(mark, "completed"), "Completed " + str(chapter, "name")});
                }
            }
            for (JsonElement a : area().getAsJsonArray("attempts")) {
                JsonObject attempt = a.getAsJsonObject();
                if (str(attempt, "connect_id").equals(rowId) && str(attempt, "chapter_id").equals(chapterId)) {
                    activities.add(new String[]{str(attempt, "date"), "Played level " + str(attempt, "stage") + " quiz of "
                            + str(chapter, "name") + ": " + score(attempt).get("score") + "%"});
                }
            }
        }
        activities.sort((x, y) -> y[0].compareTo(x[0]));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] activity : activities) {
            list.add(Map.of("date", activity[0], "myactivity", activity[1]));
        }
        return Map.of("activities", list);
    }

    // ---- content (J46) ----

    private Object contentSubjects(Map<String, String> params) {
        return Map.of("data", connectSubjects(params.getOrDefault("connect_id", "")));
    }

    private Object contentChapters(Map<String, String> params) {
        return Map.of("data", tree(params.getOrDefault("connect_id", ""), params.getOrDefault("subject_id", ""), true));
    }

    /** Marks a chapter started (only one not started yet) or completed (only one started). */
    private Object mark(Map<String, String> params, String status) {
        String rowId = params.getOrDefault("connect_id", ""), chapterId = params.getOrDefault("chapter_id", "");
        JsonObject connect = connect(rowId);
        String subjectId = subjectOfChapter(chapterId);
        boolean taught = false;
        if (connect != null) {
            for (JsonElement id : connect.getAsJsonArray("subject_ids")) {
                taught |= id.getAsString().equals(subjectId);
            }
        }
        if (!taught) {
            return message("false", "This chapter is not in this student's subjects");
        }
        JsonObject mark = markOf(rowId, chapterId);
        String today = LocalDateTime.now().toLocalDate().toString();
        if ("started".equals(status)) {
            if (mark != null) {
                return message("false", "This chapter has already been started");
            }
            mark = new JsonObject();
            mark.addProperty("connect_id", rowId);
            mark.addProperty("chapter_id", chapterId);
            mark.addProperty("status", "started");
            mark.addProperty("started", today);
            mark.addProperty("completed", "");
            area().getAsJsonArray("marks").add(mark);
            return message("true", chapterName(chapterId) + " is marked as started");
        }
        if (mark == null || !"started".equals(str(mark, "status"))) {
            return message("false", "Only a started chapter can be completed");
        }
        mark.addProperty("status", "completed");
        mark.addProperty("completed", today);
        return message("true", chapterName(chapterId) + " is marked as completed");
    }

    /** The chapter's benchmark (from its subject) and quiz levels: played, score, and which level is open. */
    private Object chapterProgress(Map<String, String> params) {
        String rowId = params.getOrDefault("connect_id", ""), chapterId = params.getOrDefault("chapter_id", "");
        JsonObject connect = connect(rowId);
        String subjectId = subjectOfChapter(chapterId);
        JsonObject benchmark = null;
        for (JsonObject b : benchmarks(rowId)) {
            if (str(b, "subject_id").equals(subjectId)) {
                benchmark = b;
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("chapter_id", chapterId);
        reply.put("student_id", connect == null ? "" : str(connect, "student_id"));
        reply.put("benchmark_availability", benchmark == null ? 0 : 1);
        reply.put("benchmark_id", benchmark == null ? "" : str(benchmark, "exam_id"));
        Map<String, Object> result = benchmark == null ? null : benchmarkResult(studentOf(rowId), str(benchmark, "exam_id"));
        reply.put("benchmark_status", result != null ? 1 : 0);
        reply.put("benchmark_score", result != null ? result.get("score") : 0);
        String[] when = result != null ? ((String) result.get("date")).split(" ") : new String[]{"", ""};
        reply.put("benchmark_date", when[0]);
        reply.put("benchmark_time", when.length > 1 ? when[1] : "");
        List<Map<String, Object>> nabu = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        String lastDate = "", lastTime = "";
        boolean open = false;
        List<JsonObject> quizzes = quizzesOfChapter(chapterId);
        for (int i = 0; i < quizzes.size(); i++) {
            JsonObject quiz = quizzes.get(i);
            JsonObject attempt = latestAttempt(rowId, str(quiz, "exam_id"));
            Map<String, Object> level = new LinkedHashMap<>();
            level.put("exam_id", str(quiz, "exam_id"));
            level.put("level", str(quiz, "level"));
            level.put("played", attempt == null ? 0 : 1);
            level.put("score", attempt == null ? 0 : score(attempt).get("score"));
            level.put("date", attempt == null ? "" : str(attempt, "date"));
            level.put("time", attempt == null ? "" : str(attempt, "time"));
            // The first level not played yet is the open one; when all are played, the last one is.
            boolean active = !open && (attempt == null || i == quizzes.size() - 1);
            open |= active;
            level.put("is_active", active ? 1 : 0);
            if (attempt != null) {
                scores.add(score(attempt).get("score"));
                lastDate = str(attempt, "date");
                lastTime = str(attempt, "time");
            }
            nabu.add(level);
        }
        reply.put("nabu_availability", quizzes.isEmpty() ? 0 : 1);
        reply.put("nabu_average", average(scores));
        reply.put("nabu_date", lastDate);
        reply.put("nabu_time", lastTime);
        reply.put("nabu", nabu);
        return reply;
    }

    // ---- chapter quiz (J47) ----

    private Object quizQuestions(Map<String, String> params) {
        JsonObject quiz = quiz(params.getOrDefault("exam_id", ""));
        return Map.of("questions", quiz == null ? new JsonArray() : quiz.getAsJsonArray("questions"));
    }

    /** Stores the answers (answer[question id] = answer id, "" = skipped) and times given for a quiz. */
    private Object saveQuiz(Map<String, String> params) {
        JsonObject quiz = quiz(params.getOrDefault("exam_id", ""));
        JsonObject connect = connect(params.getOrDefault("connect_id", ""));
        if (quiz == null || connect == null || !str(connect, "tutor_id").equals(params.getOrDefault("tutor_id", ""))) {
            return Map.of("saved", "false");
        }
        JsonObject attempt = new JsonObject();
        attempt.addProperty("connect_id", str(connect, "row_id"));
        attempt.addProperty("student_id", str(connect, "student_id"));
        attempt.addProperty("exam_id", str(quiz, "exam_id"));
        attempt.addProperty("chapter_id", str(quiz, "chapter_id"));
        attempt.addProperty("stage", params.getOrDefault("stage", str(quiz, "level")));
        LocalDateTime now = LocalDateTime.now();
        attempt.addProperty("date", now.toLocalDate().toString());
        attempt.addProperty("time", now.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)));
        attempt.addProperty("time_taken", params.getOrDefault("time_taken", ""));
        JsonArray questions = new JsonArray();
        JsonObject answers = new JsonObject(), times = new JsonObject();
        for (JsonElement q : quiz.getAsJsonArray("questions")) {
            String questionId = str(q.getAsJsonObject(), "question_id");
            questions.add(questionId);
            answers.addProperty(questionId, params.getOrDefault("answer[" + questionId + "]", ""));
            times.addProperty(questionId, params.getOrDefault("qtime[" + questionId + "]", ""));
        }
        attempt.add("questions", questions);
        attempt.add("answers", answers);
        attempt.add("qtime", times);
        area().getAsJsonArray("attempts").add(attempt);
        return Map.of("saved", "true");
    }

    /** The student's latest attempt of the quiz, scored question by question. */
    private Object quizReport(Map<String, String> params) {
        String examId = params.getOrDefault("exam_id", ""), studentId = params.getOrDefault("user_id", "");
        JsonObject attempt = null;
        List<Integer> others = new ArrayList<>();
        for (JsonElement a : area().getAsJsonArray("attempts")) {
            JsonObject each = a.getAsJsonObject();
            if (str(each, "exam_id").equals(examId)) {
                others.add(score(each).get("score"));
                if (str(each, "student_id").equals(studentId)) {
                    attempt = each;
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (attempt == null) {
            reply.put("questions", new ArrayList<>());
            return reply;
        }
        Map<String, Integer> score = score(attempt);
        int mine = score.get("score");
        reply.put("score", mine);
        reply.put("percentile", Math.round(others.stream().filter(s -> s <= mine).count() * 100f / others.size()));
        reply.put("total_question", score.get("total"));
        reply.put("correct", score.get("correct"));
        reply.put("incorrect", score.get("incorrect"));
        reply.put("unattempt", score.get("unattempt"));
        reply.put("time_taken", seconds(str(attempt, "time_taken")));
        reply.put("correct_time", score.get("correct_time"));
        reply.put("incorrect_time", score.get("incorrect_time"));
        List<Map<String, Object>> questions = new ArrayList<>();
        for (JsonElement q : quiz(examId).getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            String answer = str(attempt.getAsJsonObject("answers"), str(question, "question_id"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("question", str(question, "question"));
            JsonArray options = question.getAsJsonArray("answers");
            int correct = 0, chosen = 0;
            for (int i = 0; i < options.size(); i++) {
                JsonObject option = options.get(i).getAsJsonObject();
                item.put("opt" + (i + 1), str(option, "answer"));
                correct = option.get("is_correct").getAsInt() == 1 ? i + 1 : correct;
                chosen = str(option, "answer_id").equals(answer) ? i + 1 : chosen;
            }
            item.put("correct", correct);
            item.put("attempt", chosen);
            item.put("status", chosen == 0 ? "unattempted" : chosen == correct ? "correct" : "incorrect");
            questions.add(item);
        }
        reply.put("questions", questions);
        return reply;
    }

    // ---- benchmark (J48) ----

    private Object benchmarkSubjects(Map<String, String> params) {
        JsonObject connect = connect(params.getOrDefault("connect_id", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        List<Map<String, Object>> details = new ArrayList<>();
        if (connect != null) {
            for (JsonObject benchmark : benchmarks(str(connect, "row_id"))) {
                JsonObject subject = subject(str(benchmark, "subject_id"));
                Map<String, Object> exam = new LinkedHashMap<>();
                exam.put("exam_id", str(benchmark, "exam_id"));
                exam.put("user_attempt", sittings(str(connect, "student_id"), str(benchmark, "exam_id")).size());
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("subject_id", str(benchmark, "subject_id"));
                item.put("subject_name", subject == null ? "" : str(subject, "subject_name"));
                item.put("subject_image", "");
                item.put("exam_detail", List.of(exam));
                details.add(item);
            }
            reply.put("student", str(connect, "student"));
            reply.put("board", str(connect, "board"));
            reply.put("class", str(connect, "class"));
        }
        reply.put("status", String.valueOf(!details.isEmpty()));
        reply.put("subject_details", details);
        return reply;
    }

    /** The student's report of the exam, from the latest sitting; percentile among all sittings of the exam. */
    private Object benchmarkReport(Map<String, String> params) {
        String examId = params.getOrDefault("exam_id", "");
        Map<String, Object> reply = benchmarkResult(params.getOrDefault("user_id", ""), examId);
        if (reply == null) {
            return Map.of("strong", new ArrayList<>(), "weak", new ArrayList<>());
        }
        int score = (int) reply.get("score"), lower = 0;
        List<JsonObject> all = sittings(null, examId);
        for (JsonObject sitting : all) {
            lower += (int) scoreSitting(sitting).get("score") <= score ? 1 : 0;
        }
        reply.put("percentile", Math.round(lower * 100f / all.size()));
        return reply;
    }

    private String studentOf(String rowId) {
        JsonObject connect = connect(rowId);
        return connect == null ? "" : str(connect, "student_id");
    }

    private JsonObject benchmarkExam(String examId) {
        JsonObject exams = area().getAsJsonObject("benchmark_exams");
        return exams.has(examId) ? exams.getAsJsonObject(examId) : null;
    }

    /** The student's sittings of an exam, oldest first (everyone's for a null student); the queries area asks here for its demo students. */
    List<JsonObject> sittings(String studentId, String examId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement s : area().getAsJsonArray("benchmark_sittings")) {
            JsonObject sitting = s.getAsJsonObject();
            if ((studentId == null || str(sitting, "student_id").equals(studentId)) && str(sitting, "exam_id").equals(examId)) {
                list.add(sitting);
            }
        }
        return list;
    }

    /** The student's latest sitting of the exam, scored; null when not taken. */
    private Map<String, Object> benchmarkResult(String studentId, String examId) {
        List<JsonObject> mine = sittings(studentId, examId);
        return mine.isEmpty() ? null : scoreSitting(mine.get(mine.size() - 1));
    }

    /**
     * A sitting scored against its exam's right answers: counts, seconds spent on right and wrong
     * (or skipped) answers, score in per cent, chapters all right (strong) or with a miss (weak).
     */
    private Map<String, Object> scoreSitting(JsonObject sitting) {
        JsonObject answers = sitting.getAsJsonObject("answers"), times = sitting.getAsJsonObject("qtime");
        int correct = 0, total = 0, correctTime = 0, incorrectTime = 0;
        Set<String> strong = new LinkedHashSet<>(), weak = new LinkedHashSet<>();
        for (JsonElement q : benchmarkExam(str(sitting, "exam_id")).getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            String questionId = str(question, "question_id"), answer = str(answers, questionId);
            boolean right = !answer.isEmpty() && answer.equals(correctAnswer(question));
            total++;
            correct += right ? 1 : 0;
            correctTime += right ? seconds(str(times, questionId)) : 0;
            incorrectTime += right ? 0 : seconds(str(times, questionId));
            (right ? strong : weak).add(str(question, "chapter"));
        }
        strong.removeAll(weak);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("score", total == 0 ? 0 : Math.round(correct * 100f / total));
        reply.put("correct", correct);
        reply.put("incorrect", total - correct);
        reply.put("total_questions", total);
        reply.put("correct_time", correctTime);
        reply.put("incorrect_time", incorrectTime);
        reply.put("date", str(sitting, "date"));
        reply.put("strong", QueryOperations.chapterList(strong));
        reply.put("weak", QueryOperations.chapterList(weak));
        return reply;
    }

    private Object benchmarkQuestions(Map<String, String> params) {
        JsonObject exam = benchmarkExam(params.getOrDefault("exam_id", ""));
        return Map.of("questions", exam == null ? new JsonArray() : exam.getAsJsonArray("questions"));
    }

    /** Stores a sitting: the answer id given per question id ("" = skipped) and the time spent on each. */
    private Object saveBenchmark(Map<String, String> params) {
        JsonObject exam = benchmarkExam(params.getOrDefault("exam_id", ""));
        if (exam == null || params.getOrDefault("user_id", "").isEmpty()) {
            return Map.of("saved", "false");
        }
        JsonObject sitting = new JsonObject();
        sitting.addProperty("student_id", params.get("user_id"));
        for (String key : new String[]{"exam_id", "tutor_id", "demo_id", "connect_id", "time_taken"}) {
            sitting.addProperty(key, params.getOrDefault(key, ""));
        }
        sitting.addProperty("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        JsonObject answers = new JsonObject(), times = new JsonObject();
        for (JsonElement q : exam.getAsJsonArray("questions")) {
            String questionId = str(q.getAsJsonObject(), "question_id");
            answers.addProperty(questionId, params.getOrDefault("answer[" + questionId + "]", ""));
            times.addProperty(questionId, params.getOrDefault("qtime[" + questionId + "]", ""));
        }
        sitting.add("answers", answers);
        sitting.add("qtime", times);
        area().getAsJsonArray("benchmark_sittings").add(sitting);
        return Map.of("saved", "true");
    }
}
