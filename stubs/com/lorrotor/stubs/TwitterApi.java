// Stand-in for the Twitter upload and status API endpoints (a small local test server; not the real service):
// POST /1.1/media/upload.json (commands INIT, APPEND, FINALIZE) and POST /1.1/statuses/update.json, served by
// the JDK's HttpServer on 127.0.0.1 (free port). Point the app's requests at it with
// OkHttpClientHelper.setApiBaseUrl(api.baseUrl()). Every request is recorded for tests (received()).
//
// INIT needs total_bytes; APPEND (multipart: media_id, segment_index, file part "media") counts the bytes;
// FINALIZE answers "in_progress" the first time and "succeeded" after, when the bytes received equal
// total_bytes, else "failed"; update.json posts when every id in media_ids is known and succeeded (400 otherwise).
// Requests without an "Authorization: OAuth ... oauth_token=..." header get 401.
package com.lorrotor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class TwitterApi {

    public static final String UPLOAD_PATH = "/1.1/media/upload.json";
    public static final String UPDATE_PATH = "/1.1/statuses/update.json";

    /** One request as the server saw it. */
    public static final class Received {
        /** Request path, e.g. "/1.1/media/upload.json". */
        public final String path;
        /** Upload command ("INIT", "APPEND", "FINALIZE", or whatever was sent, or null), or "update". */
        public final String command;
        /** Text fields of the form or multipart body (and query), without file parts. */
        public final Map<String, String> fields;
        /** Bytes of the file part "media" (or decoded "media_data") in this request. */
        public final long mediaBytes;
        /** The Authorization header, or null. */
        public final String authorization;
        /** HTTP status the server answered with. */
        public final int status;

        Received(String path, String command, Map<String, String> fields, long mediaBytes,
                 String authorization, int status) {
            this.path = path;
            this.command = command;
            this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
            this.mediaBytes = mediaBytes;
            this.authorization = authorization;
            this.status = status;
        }

        @Override
        public String toString() {
            return "Received{" + path + " " + command + " " + fields + " mediaBytes=" + mediaBytes
                    + " status=" + status + "}";
        }
    }

    private static final class Media {
        final long id;
        final long totalBytes;
        long receivedBytes;
        int finalizeCount;
        String state = "pending";

        Media(long id, long totalBytes) {
            this.id = id;
            this.totalBytes = totalBytes;
        }
    }

    private static final class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final AtomicLong nextId = new AtomicLong(1_000_000_000_000_000_000L + (System.nanoTime() & 0xFFFFFFL));
    private final Map<Long, Media> media = new LinkedHashMap<>();
    private final List<Received> received = new ArrayList<>();

    private TwitterApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "TwitterApi-stub");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                TwitterApi.this.handle(exchange);
            }
        });
    }

    public static TwitterApi start() {
        try {
            TwitterApi api = new TwitterApi();
            api.server.start();
            return api;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the Twitter API stand-in", e);
        }
    }

    /** e.g. "http://127.0.0.1:54321" */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A copy of every request received so far, oldest first. */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> fields = new LinkedHashMap<>();
            long[] mediaBytes = new long[1];
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                parseForm(rawQuery, fields);
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean parsed = parseBody(contentType, body, fields, mediaBytes);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");

            String command;
            Answer answer;
            synchronized (this) {
                if (UPLOAD_PATH.equals(path)) {
                    command = fields.get("command");
                } else if (UPDATE_PATH.equals(path)) {
                    command = "update";
                } else {
                    command = null;
                }
                if (command == null && !UPLOAD_PATH.equals(path)) {
                    answer = new Answer(404, error(34, "Sorry, that page does not exist."));
                } else if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    answer = new Answer(405, error(86, "This method requires a POST."));
                } else if (auth == null || !auth.startsWith("OAuth ") || !auth.contains("oauth_token=")) {
                    answer = new Answer(401, error(215, "Bad Authentication data."));
                } else if (!parsed) {
                    answer = new Answer(400, error(44, "The request body could not be read."));
                } else if ("update".equals(command)) {
                    answer = update(fields);
                } else {
                    answer = upload(command, fields, mediaBytes[0]);
                }
                received.add(new Received(path, command, fields, mediaBytes[0], auth, answer.status));
            }
            respond(exchange, answer);
        } finally {
            exchange.close();
        }
    }

    private Answer upload(String command, Map<String, String> fields, long bytes) {
        if (command == null) {
            return new Answer(400, error(38, "command parameter is missing."));
        }
        switch (command) {
            case "INIT": {
                long total;
                try {
                    total = Long.parseLong(fields.getOrDefault("total_bytes", "").trim());
                } catch (NumberFormatException e) {
                    return new Answer(400, error(38, "total_bytes parameter is missing."));
                }
                if (total <= 0) {
                    return new Answer(400, error(324, "total_bytes must be positive."));
                }
                long id = nextId.incrementAndGet();
                media.put(id, new Media(id, total));
                return new Answer(202, "{\"media_id\":" + id + ",\"media_id_string\":\"" + id + "\","
                        + "\"expires_after_secs\":86400,"
                        + "\"processing_info\":{\"state\":\"pending\",\"check_after_secs\":0.1}}");
            }
            case "APPEND": {
                Media m = find(fields);
                if (m == null) {
                    return new Answer(400, error(324, "Invalid media_id."));
                }
                String segment = fields.get("segment_index");
                try {
                    if (segment == null || Integer.parseInt(segment.trim()) < 0) {
                        return new Answer(400, error(38, "segment_index parameter is missing."));
                    }
                } catch (NumberFormatException e) {
                    return new Answer(400, error(38, "segment_index parameter is invalid."));
                }
                if (!"pending".equals(m.state)) {
                    return new Answer(400, error(324, "Media already finalized."));
                }
                if (bytes <= 0) {
                    return new Answer(400, error(38, "media parameter is missing."));
                }
                m.receivedBytes += bytes;
                return new Answer(204, null);
            }
            case "FINALIZE": {
                Media m = find(fields);
                if (m == null) {
                    return new Answer(400, error(324, "Invalid media_id."));
                }
                m.finalizeCount++;
                String info;
                if (m.receivedBytes != m.totalBytes || "failed".equals(m.state)) {
                    m.state = "failed";
                    info = "{\"state\":\"failed\",\"error\":{\"code\":1,\"name\":\"InvalidMedia\","
                            + "\"message\":\"received " + m.receivedBytes + " of " + m.totalBytes + " bytes\"}}";
                } else if (m.finalizeCount == 1) {
                    m.state = "in_progress";
                    info = "{\"state\":\"in_progress\",\"check_after_secs\":0.1,\"progress_percent\":50}";
                } else {
                    m.state = "succeeded";
                    info = "{\"state\":\"succeeded\",\"progress_percent\":100}";
                }
                return new Answer(200, "{\"media_id\":" + m.id + ",\"media_id_string\":\"" + m.id + "\","
                        + "\"size\":" + m.receivedBytes + ",\"processing_info\":" + info + "}");
            }
            default:
                return new Answer(400, error(38, "Unknown command " + command + "."));
        }
    }

    private Media find(Map<String, String> fields) {
        try {
            return media.get(Long.parseLong(fields.getOrDefault("media_id", "").trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Answer update(Map<String, String> fields) {
        String status = fields.get("status");
        if (status == null || status.trim().isEmpty()) {
            return new Answer(400, error(170, "Missing required parameter: status."));
        }
        List<Long> ids = new ArrayList<>();
        String mediaIds = fields.get("media_ids");
        if (mediaIds != null && !mediaIds.trim().isEmpty()) {
            for (String part : mediaIds.split(",")) {
                Media m;
                try {
                    m = media.get(Long.parseLong(part.trim()));
                } catch (NumberFormatException e) {
                    m = null;
                }
                if (m == null || !"succeeded".equals(m.state)) {
                    return new Answer(400, error(324, "Invalid media id " + part.trim() + "."));
                }
                ids.add(m.id);
            }
        }
        long id = nextId.incrementAndGet();
        StringBuilder json = new StringBuilder();
        json.append("{\"id\":").append(id).append(",\"id_str\":\"").append(id).append("\",\"text\":")
                .append(quote(status)).append(",\"media_ids\":[");
        for (int i = 0; i < ids.size(); i++) {
            json.append(i > 0 ? "," : "").append(ids.get(i));
        }
        json.append("]}");
        return new Answer(200, json.toString());
    }

    // ---- parsing ----

    private static boolean parseBody(String contentType, byte[] body, Map<String, String> fields, long[] mediaBytes) {
        if (body.length == 0) {
            return true;
        }
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
            return true;
        }
        if (type.startsWith("multipart/")) {
            String boundary = param(contentType, "boundary");
            return boundary != null && parseMultipart(body, boundary, fields, mediaBytes);
        }
        return false;
    }

    private static void parseForm(String form, Map<String, String> fields) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String param(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase().startsWith(name + "=")) {
                String v = p.substring(name.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    /** Splits the body at the boundary lines; text parts go to fields, the "media" part's size to mediaBytes. */
    private static boolean parseMultipart(byte[] body, String boundary, Map<String, String> fields, long[] mediaBytes) {
        // ISO-8859-1 maps each byte to one char, so indexes in the text are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        if (pos < 0) {
            return false;
        }
        while (true) {
            pos += delimiter.length();
            if (text.startsWith("--", pos)) {
                return true;
            }
            if (text.startsWith("\r\n", pos)) {
                pos += 2;
            }
            int headerEnd = text.indexOf("\r\n\r\n", pos);
            if (headerEnd < 0) {
                return false;
            }
            String headers = text.substring(pos, headerEnd);
            int contentStart = headerEnd + 4;
            int next = text.indexOf("\r\n" + delimiter, contentStart);
            if (next < 0) {
                return false;
            }
            String name = null;
            boolean isFile = false;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = param(line.substring(line.indexOf(':') + 1), "name");
                    isFile = param(line.substring(line.indexOf(':') + 1), "filename") != null;
                }
            }
            if (name != null) {
                if ("media".equals(name) || isFile) {
                    if ("media".equals(name)) {
                        mediaBytes[0] += next - contentStart;
                    }
                } else {
                    String value = new String(body, contentStart, next - contentStart, StandardCharsets.UTF_8);
                    if ("media_data".equals(name)) {
                        try {
                            mediaBytes[0] += java.util.Base64.getMimeDecoder().decode(value).length;
                        } catch (IllegalArgumentException e) {
                            return false;
                        }
                    } else {
                        fields.put(name, value);
                    }
                }
            }
            pos = next + 2;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, Answer answer) throws IOException {
        if (answer.body == null) {
            exchange.sendResponseHeaders(answer.status, -1);
            return;
        }
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String error(int code, String message) {
        return "{\"errors\":[{\"code\":" + code + ",\"message\":" + quote(message) + "}]}";
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.append('"').toString();
    }
}
