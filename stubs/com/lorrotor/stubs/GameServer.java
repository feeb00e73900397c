// Stand-in for the game's own web server (payment key/order/deliver URLs, tracking pixels, crash reports; not the
// real server, which can't be had here): a small local HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver).
// It answers from what it is sent and keeps every request it received, so a test can point the app's URLs at it:
//   POST .../getkey   {"packageName":p}              -> {"error_code":0,"data":{"publickKey":base64(p)}}; no p -> error_code 1
//   POST .../order    {"item":sku,"id"|"pay_id":..,"title":..} -> {"error_code":0,"data":{"item","orderId","title","id"}};
//                                                       no item -> error_code 4
//   POST .../deliver  {"purchaseData":json,"signature":..,"product":orderDataJson}
//                                                    -> {"error_code":0,"data":{"transactionType":title,"orderId",..}};
//                                                       purchaseData unreadable or without orderId/purchaseToken -> 2
//   POST .../prereg   same as deliver, transactionType "prereg"
//   GET  ...pixel.jpg -> 200, empty image/jpeg;  POST ...parse.php... -> 200 "ok";  anything else -> 404 error_code 404
// Test hooks: received(), received(pathPart), failNext(path, errorCode).
package com.lorrotor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer {

    /** One request as received. */
    public static final class Received {
        public final String method;
        /** The request path, e.g. "/order". */
        public final String path;
        /** The raw query string, or null when there was none. */
        public final String query;
        /** The request body as text (UTF-8); "" when empty. */
        public final String body;
        /** The Content-Type header, or null. */
        public final String contentType;

        Received(String method, String path, String query, String body, String contentType) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.contentType = contentType;
        }

        /** The body read as JSON (or as form fields, when it is not JSON). */
        public JSONObject json() {
            return parseBody(body);
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + " " + body;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Received> received = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final AtomicInteger orderCounter = new AtomicInteger();

    private GameServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static GameServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            final AtomicInteger threads = new AtomicInteger();
            ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "GameServer-" + threads.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
            final GameServer gs = new GameServer(http, executor);
            http.setExecutor(executor);
            http.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    gs.handle(exchange);
                }
            });
            http.start();
            return gs;
        } catch (IOException e) {
            throw new IllegalStateException("GameServer could not start", e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT" + path. */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** Test hook: a copy of every request received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Test hook: the requests whose path contains pathPart, oldest first. */
    public List<Received> received(String pathPart) {
        List<Received> out = new ArrayList<>();
        for (Received r : received()) {
            if (r.path.contains(pathPart)) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * Test hook: the next request whose path ends with path (e.g. "/order") is answered {"error_code":errorCode},
     * with no data. One call, one answer.
     */
    public void failNext(String path, int errorCode) {
        synchronized (failures) {
            failures.put(path, errorCode);
        }
    }

    private Integer takeFailure(String path) {
        synchronized (failures) {
            Iterator<Map.Entry<String, Integer>> it = failures.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Integer> e = it.next();
                if (path.equals(e.getKey()) || path.endsWith(e.getKey())) {
                    it.remove();
                    return e.getValue();
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            synchronized (received) {
                received.add(new Received(method, path, query, body,
                        exchange.getRequestHeaders().getFirst("Content-Type")));
            }

            Integer failure = takeFailure(path);
            if (failure != null) {
                sendJson(exchange, 200, error(failure));
                return;
            }
            if (path.endsWith("pixel.jpg")) {
                send(exchange, 200, "image/jpeg", new byte[0]);
            } else if (path.contains("parse.php") && "POST".equalsIgnoreCase(method)) {
                send(exchange, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.contains("getkey")) {
                sendJson(exchange, 200, getKey(parseBody(body)));
            } else if (path.contains("prereg")) {
                sendJson(exchange, 200, deliver(parseBody(body), true));
            } else if (path.contains("deliver")) {
                sendJson(exchange, 200, deliver(parseBody(body), false));
            } else if (path.contains("order")) {
                sendJson(exchange, 200, order(parseBody(body)));
            } else {
                sendJson(exchange, 404, error(404));
            }
        } catch (RuntimeException | JSONException e) {
            sendJson(exchange, 500, "{\"error_code\":500}");
        } finally {
            exchange.close();
        }
    }

    private static String error(int code) {
        return "{\"error_code\":" + code + "}";
    }

    private static String ok(JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("error_code", 0);
        answer.put("data", data);
        return answer.toString();
    }

    private String getKey(JSONObject request) throws JSONException {
        String packageName = request.optString("packageName");
        if (packageName.isEmpty()) {
            return error(1);
        }
        JSONObject data = new JSONObject();
        data.put("publickKey", Base64.getEncoder().encodeToString(packageName.getBytes(StandardCharsets.UTF_8)));
        return ok(data);
    }

    private String order(JSONObject request) throws JSONException {
        String item = request.optString("item");
        if (item.isEmpty()) {
            return error(4);
        }
        int n = orderCounter.incrementAndGet();
        String orderId = "ORD" + System.currentTimeMillis() + String.format("%04d", n);
        String id = request.optString("id");
        if (id.isEmpty()) {
            id = request.optString("pay_id");
        }
        if (id.isEmpty()) {
            id = "PAY" + n;
        }
        String title = request.optString("title");
        JSONObject data = new JSONObject();
        data.put("item", item);
        data.put("orderId", orderId);
        data.put("title", title.isEmpty() ? item : title);
        data.put("id", id);
        return ok(data);
    }

    private String deliver(JSONObject request, boolean prereg) throws JSONException {
        JSONObject purchase;
        try {
            purchase = new JSONObject(request.optString("purchaseData"));
        } catch (JSONException e) {
            return error(2);
        }
        String googleOrderId = purchase.optString("orderId");
        String token = purchase.optString("purchaseToken", purchase.optString("token"));
        if (googleOrderId.isEmpty() && token.isEmpty()) {
            return error(2);
        }
        JSONObject product = null;
        try {
            String productText = request.optString("product");
            if (!productText.isEmpty()) {
                product = new JSONObject(productText);
            }
        } catch (JSONException e) {
            product = null;
        }
        String title = "";
        String gameOrderId = "";
        if (product != null) {
            title = product.optString("title", product.optString("item"));
            gameOrderId = product.optString("orderId");
        }
        if (title.isEmpty()) {
            title = purchase.optString("productId");
        }
        JSONObject data = new JSONObject();
        data.put("transactionType", prereg ? "prereg" : title);
        data.put("orderId", gameOrderId.isEmpty() ? googleOrderId : gameOrderId);
        data.put("transactionId", googleOrderId);
        data.put("purchaseToken", token);
        return ok(data);
    }

    /** The body as JSON; if it is not JSON, its form fields (a=b&c=d, URL-decoded) as a JSON object. */
    static JSONObject parseBody(String body) {
        String text = body == null ? "" : body.trim();
        if (text.startsWith("{")) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                // fall through to form fields
            }
        }
        JSONObject form = new JSONObject();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(decode(key), decode(value));
            } catch (JSONException e) {
                // skip an unusable field
            }
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
