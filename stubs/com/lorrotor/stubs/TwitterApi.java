// Stand-in for the Twitter upload and status API endpoints (a small local test server; not the real service):
// POST /1.1/media/upload.json (commands INIT, APPEND, FINALIZE) and POST /1.1/statuses/update.json, served by
// the JDK's HttpServer on 127.0.0.1 (free port). Point the app's requests at it with
// OkHttpClientHelper.setApiBaseUrl(api.baseUrl()). Every request is recorded for tests (received()).
//
// INIT takes total_bytes and answers a new media_id; APPEND (multipart: media_id and the file part "media") counts
// the bytes; FINALIZE answers "in_progress" the first time and "succeeded" after, when the bytes received equal
// total_bytes, else "failed"; update.json answers the new status id.
package com.lorrotor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TwitterApi {

    /** One request as the server saw it. */
    public static final class Received {
        /** Upload command ("INIT", "APPEND", "FINALIZE", as sent), or "update". */
        public final String command;
        /** Text fields of the form or multipart body, without the file part. */
        public final Map<String, String> fields;
        /** Bytes of the file part "media" in this request. */
        public final long mediaBytes;

        Received(String command, Map<String, String> fields, long mediaBytes) {
            this.command = command;
            this.fields = fields;
            this.mediaBytes = mediaBytes;
        }
    }

    private static final class Media {
        final long totalBytes;
        long receivedBytes;
        int finalizeCount;

        Media(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "TwitterApi-stub");
        t.setDaemon(true);
        return t;
    });
    private long nextId = 1_000_000_000_000_000_000L + (System.nanoTime() & 0xFFFFFFL);
    private final Map<Long, Media> media = new HashMap<>();
    private final List<Received> received = new ArrayList<>();

    private TwitterApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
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
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> fields = new HashMap<>();
            long[] mediaBytes = new long[1];
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // No OAuth header is checked, unlike Twitter, which rejects a request without a valid
            // OAuth signature.
            if (contentType.startsWith("multipart/")) {
                parseMultipart(body, param(contentType, "boundary"), fields, mediaBytes);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), fields);
            }
            boolean update = exchange.getRequestURI().getPath().endsWith("/statuses/update.json");
            String command = update ? "update" : fields.get("command");
            int status = 200;
            String answer;
            synchronized (this) {
                received.add(new Received(command, fields, mediaBytes[0]));
                if (update) {
                    // Only the id is answered, unlike Twitter's statuses/update, which answers a
                    // whole Tweet object with id_str, text, user and more.
                    answer = "{\"id\":" + (++nextId) + "}";
                } else if (command.equals("INIT")) {
                    long id = ++nextId;
                    media.put(id, new Media(Long.parseLong(fields.get("total_bytes"))));
                    status = 202;
                    // Only media_id is answered, unlike Twitter's INIT, whose answer also carries
                    // media_id_string and expires_after_secs.
                    answer = "{\"media_id\":" + id + "}";
                } else if (command.equals("APPEND")) {
                    // Segments are only summed and segment_index is not read, unlike Twitter,
                    // which requires segment_index on each APPEND.
                    media.get(Long.parseLong(fields.get("media_id"))).receivedBytes += mediaBytes[0];
                    status = 204;
                    answer = null;
                } else {
                    Media m = media.get(Long.parseLong(fields.get("media_id")));
                    m.finalizeCount++;
                    String info;
                    if (m.receivedBytes != m.totalBytes) {
                        info = "{\"state\":\"failed\"}";
                    } else if (m.finalizeCount == 1) {
                        info = "{\"state\":\"in_progress\",\"check_after_secs\":0.1}";
                    } else {
                        info = "{\"state\":\"succeeded\"}";
                    }
                    answer = "{\"media_id\":" + fields.get("media_id") + ",\"processing_info\":" + info + "}";
                }
            }
            if (answer == null) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String form, Map<String, String> fields) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String param(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(name + "=")) {
                String v = p.substring(name.length() + 1);
                return v.startsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    /** Splits the body at the boundary lines; text parts go to fields, the "media" part's size to mediaBytes. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, long[] mediaBytes) {
        // ISO-8859-1 maps each byte to one char, so indexes in the text are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter) + delimiter.length();
        while (!text.startsWith("--", pos)) {
            int headerEnd = text.indexOf("\r\n\r\n", pos);
            String name = null;
            for (String line : text.substring(pos + 2, headerEnd).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = param(line.substring(line.indexOf(':') + 1), "name");
                }
            }
            int contentStart = headerEnd + 4;
            int next = text.indexOf("\r\n" + delimiter, contentStart);
            if ("media".equals(name)) {
                mediaBytes[0] += next - contentStart;
            } else {
                fields.put(name, new String(body, contentStart, next - contentStart, StandardCharsets.UTF_8));
            }
            pos = next + 2 + delimiter.length();
        }
    }
}
