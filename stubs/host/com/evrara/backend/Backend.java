/*
 * Stand-in for the app's HTTP backend: a plain JDK HTTP server on 127.0.0.1 that keeps its state in
 * memory, seeded from stubs/host/seed.json, and answers each operation the app's jobs call from the
 * request's form params and that state. A request to an operation it does not serve gets 404. It also
 * serves each uploaded file's bytes at the URL its upload answered, and each picture URL the seed names
 * from one plain placeholder picture beside the seed (placeholder.png).
 */
package com.evrara.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class Backend {
    private final Gson gson = new com.google.gson.GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    /** Operations by "<script>", "<script>:<type>" or "<script>:<option>:<task>", e.g. "GetInfo.php:Splash", "index.php:Orientation:GetRules". */
    private final Map<String, Function<Map<String, String>, Object>> operations = new HashMap<>();
    /** The accounts by mobile number, as seeded and as changed since. */
    final Map<String, JsonObject> tutors = new LinkedHashMap<>();
    JsonObject app;
    /** The whole seed as changed since; each operations class keeps its own data under its area's key. */
    JsonObject seed;
    /** The uploaded files' bytes by the path of the URL each upload answered. */
    private final Map<String, byte[]> files = new HashMap<>();

    public Backend(int port) throws IOException {
        reset();
        register(new AccountOperations(this)::register);
        register(new ProfileOperations(this)::register);
        register(new OrientationOperations(this)::register);
        register(new DashboardOperations(this)::register);
        register(new QueryOperations(this)::register);
        register(new StudentOperations(this)::register);
        register(new AttendanceOperations(this)::register);
        register(new ConcernOperations(this)::register);
        register(new RewardOperations(this)::register);
        register(new CommunityOperations(this)::register);
        register(new OtherVersionOperations(this)::register);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Adds an area's operations; two areas serving the same operation is a mistake. */
    private void register(java.util.function.Consumer<Map<String, Function<Map<String, String>, Object>>> area) {
        Map<String, Function<Map<String, String>, Object>> added = new HashMap<>();
        area.accept(added);
        for (var entry : added.entrySet()) {
            if (operations.putIfAbsent(entry.getKey(), entry.getValue()) != null) {
                throw new IllegalStateException("served twice: " + entry.getKey());
            }
        }
    }

    /** Drops every change: the state is the seed again. */
    public synchronized void reset() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        tutors.clear();
        for (var tutor : seed.getAsJsonArray("tutors")) {
            tutors.put(tutor.getAsJsonObject().get("mobile").getAsString(), tutor.getAsJsonObject());
        }
        app = seed.getAsJsonObject("app");
        files.clear();
    }

    /** Keeps the bytes of an upload's file part to be served at the URL the upload answers; returns that URL. */
    String keep(String url, Map<String, String> params, String part) {
        files.put(url.substring(url.indexOf('/', url.indexOf("://") + 3)), params.getOrDefault(part + ".content", "").getBytes(StandardCharsets.ISO_8859_1));
        return url;
    }

    /** The bytes served at a path: an upload's, or the placeholder for a picture URL the seed names; else null. */
    private synchronized byte[] file(String path) throws IOException {
        if (files.containsKey(path)) {
            return files.get(path);
        }
        if (path.matches(".*\\.(png|jpe?g|gif)") && java.util.regex.Pattern.compile("\"https?://[^/\"]+"
                + java.util.regex.Pattern.quote(path) + "\"").matcher(gson.toJson(seed)).find()) {
            try (InputStream in = Backend.class.getResourceAsStream("/placeholder.png")) {
                return in.readAllBytes();
            }
        }
        return null;
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The minimum app version the splash accepts; an older app gets the forced-update notice. */
    public void setMinimumVersion(String version) {
        app.addProperty("minimum_version", version);
    }

    JsonObject tutorById(String userId) {
        for (JsonObject tutor : tutors.values()) {
            if (tutor.get("user_id").getAsString().equals(userId)) {
                return tutor;
            }
        }
        return null;
    }

    /** For tests: the whole state as changed since the seed (its tutors and each area's data). */
    public JsonObject state() {
        return seed;
    }

    /** An area's own part of the seed, e.g. area("profile"). */
    JsonObject area(String name) {
        if (!seed.has(name)) {
            seed.add(name, new JsonObject());
        }
        return seed.getAsJsonObject(name);
    }

    JsonArray appArray(String name) {
        return app.getAsJsonArray(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = contentType != null && contentType.startsWith("multipart/form-data")
                ? parseMultipart(body, contentType) : parseForm(new String(body, StandardCharsets.UTF_8));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            params.putAll(parseForm(query));
        }
        String path = exchange.getRequestURI().getPath();
        byte[] file = "GET".equals(exchange.getRequestMethod()) ? file(path) : null;
        if (file != null) {
            System.out.println("[backend] GET " + path + " -> " + file.length + " bytes");
            exchange.getResponseHeaders().add("Content-Type", java.util.Objects.requireNonNullElse(
                    java.net.URLConnection.guessContentTypeFromName(path), "application/octet-stream"));
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        String script = path.substring(path.lastIndexOf('/') + 1);
        // index.php tells its operations apart by option and task: "index.php:<option>:<task>".
        Function<Map<String, String>, Object> operation = params.containsKey("option") || params.containsKey("task")
                ? operations.get(script + ":" + params.get("option") + ":" + params.get("task")) : null;
        if (operation == null) {
            operation = operations.get(script + ":" + params.get("type"));
        }
        if (operation == null) {
            operation = operations.get(script);
        }
        if (operation == null && path.lastIndexOf('/') > 0) {
            // A REST-style web service names its resource last: "/<service>/<resource>" is "<service>/".
            String parent = path.substring(0, path.lastIndexOf('/'));
            operation = operations.get(parent.substring(parent.lastIndexOf('/') + 1) + "/");
            if (operation != null) {
                params.put("resource", URLDecoder.decode(script, StandardCharsets.UTF_8));
            }
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + path + " " + params.keySet()
                + (operation == null ? " -> not served" : ""));
        byte[] reply;
        int status;
        if (operation == null) {
            status = 404;
            reply = "{}".getBytes(StandardCharsets.UTF_8);
        } else {
            Object result;
            synchronized (this) {
                result = operation.apply(params);
            }
            // An operation answers null for what it does not hold.
            status = result == null ? 404 : 200;
            reply = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** A multipart body's text fields as params; a file part gives its file name under the part's name, its length under "<name>.size" and its bytes (as ISO-8859-1) under "<name>.content". */
    static Map<String, String> parseMultipart(byte[] body, String contentType) {
        Map<String, String> params = new LinkedHashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (split >= 0 && name.find()) {
                String content = part.substring(split + 4).replaceAll("\r\n$", "");
                String value = name.group(3) != null ? name.group(3) : content;
                params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                if (name.group(3) != null) {
                    params.put(name.group(1) + ".size", String.valueOf(content.length()));
                    params.put(name.group(1) + ".content", content);
                }
            }
        }
        return params;
    }

    /** Compares dotted version numbers part by part. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("[backend] listening on 127.0.0.1:" + backend.port());
    }
}
