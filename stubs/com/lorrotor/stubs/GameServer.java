// Stand-in for the game's own web server (payment key/order/deliver URLs, tracking pixels, crash reports; not the
// real server, which can't be had here): a small local HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver).
// It answers from what it is sent and keeps every request it received, so a test can point the app's URLs at it:
//   POST .../getkey   {"packageName":p}                   -> {"error_code":0,"data":{"publickKey":base64(p)}}
//   POST .../order    {"item":sku,"id":..,"title":..}      -> {"error_code":0,"data":{"item","orderId","title","id"}}
//                                                            (title defaults to item); no item -> {"error_code":4}
//   POST .../deliver  {"purchaseData":json,"signature":sig,"product":orderDataJson}
//                                                         -> {"error_code":0,"data":{"transactionType":title}}
//                                                            (the product's title, else purchaseData's productId);
//                                                            a signature that is not the billing stand-in's
//                                                            (BillingClient.sign(purchaseData)) -> {"error_code":2}
//   POST .../prereg   same as deliver, transactionType "prereg"
//   GET  ...pixel.jpg -> 200, empty image/jpeg;  POST ...parse.php... -> 200 "ok";  anything else -> 404 error_code 404
// Test hooks: url(path), port(), received(pathPart).
package com.lorrotor.stubs;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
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

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The body read as JSON (or as form fields, when it is not JSON). */
        public JSONObject json() throws JSONException {
            return parseBody(body);
        }
    }

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private final AtomicInteger orderCounter = new AtomicInteger();

    private GameServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static GameServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "GameServer");
                t.setDaemon(true);
                return t;
            }));
            GameServer gs = new GameServer(http);
            http.createContext("/", gs::handle);
            http.start();
            return gs;
        } catch (IOException e) {
            throw new IllegalStateException("GameServer could not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT" + path. */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** Test hook: the requests whose path contains pathPart, oldest first. */
    public List<Received> received(String pathPart) {
        List<Received> out = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.contains(pathPart)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (received) {
                received.add(new Received(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body));
            }
            if (path.endsWith("pixel.jpg")) {
                send(exchange, 200, "image/jpeg", "");
            } else if (path.contains("parse.php")) {
                send(exchange, 200, "text/plain; charset=utf-8", "ok");
            } else if (path.contains("getkey")) {
                JSONObject data = new JSONObject().put("publickKey", Base64.getEncoder().encodeToString(
                        parseBody(body).getString("packageName").getBytes(StandardCharsets.UTF_8)));
                sendJson(exchange, 200, ok(data));
            } else if (path.contains("prereg")) {
                sendJson(exchange, 200, deliver(parseBody(body), true));
            } else if (path.contains("deliver")) {
                sendJson(exchange, 200, deliver(parseBody(body), false));
            } else if (path.contains("order")) {
                sendJson(exchange, 200, order(parseBody(body)));
            } else {
                sendJson(exchange, 404, "{\"error_code\":404}");
            }
        } catch (RuntimeException | JSONException e) {
            sendJson(exchange, 500, "{\"error_code\":500}");
        } finally {
            exchange.close();
        }
    }

    private static String ok(JSONObject data) throws JSONException {
        return new JSONObject().put("error_code", 0).put("data", data).toString();
    }

    private String order(JSONObject request) throws JSONException {
        String item = request.optString("item");
        if (item.isEmpty()) {
            return "{\"error_code\":4}";
        }
        String title = request.optString("title");
        JSONObject data = new JSONObject();
        data.put("item", item);
        data.put("orderId", "ORD" + System.currentTimeMillis() + String.format("%04d", orderCounter.incrementAndGet()));
        data.put("title", title.isEmpty() ? item : title);
        data.put("id", request.optString("id"));
        return ok(data);
    }

    private static String deliver(JSONObject request, boolean prereg) throws JSONException {
        String purchaseData = request.getString("purchaseData");
        if (!BillingClient.sign(purchaseData).equals(request.optString("signature"))) {
            return "{\"error_code\":2}";
        }
        String product = request.optString("product");
        String title = product.isEmpty() ? "" : new JSONObject(product).optString("title");
        if (title.isEmpty()) {
            title = new JSONObject(purchaseData).optString("productId");
        }
        return ok(new JSONObject().put("transactionType", prereg ? "prereg" : title));
    }

    /** The body as JSON; if it is not JSON, its form fields (a=b&c=d, URL-decoded) as a JSON object. */
    static JSONObject parseBody(String body) throws JSONException {
        if (body.startsWith("{")) {
            return new JSONObject(body);
        }
        JSONObject form = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
