// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): builds a real
// okhttp3.OkHttpClient that signs each request for the session (OAuth 1.0a, HMAC-SHA1, "Authorization: OAuth
// ..." header; form body fields are part of the signature) and, when an API base URL is set (setApiBaseUrl),
// sends it to that base's scheme/host/port keeping the path and query. The signature is made for the URL the app
// addressed, before that rewrite. Unset: requests go where the app says.
package com.twitter.sdk.android.core.internal.network;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpClientHelper {

    private static volatile HttpUrl apiBase;
    private static final OkHttpClient BASE = new OkHttpClient();
    private static final SecureRandom RANDOM = new SecureRandom();

    private OkHttpClientHelper() {
    }

    /**
     * Test hook: where every request of the clients made here goes (scheme, host and port of baseUrl; the path
     * is kept), e.g. TwitterApi.baseUrl(). null: unset.
     */
    public static void setApiBaseUrl(String baseUrl) {
        apiBase = baseUrl == null ? null : HttpUrl.get(baseUrl);
    }

    /**
     * The kit's client also pins the API's TLS certificates and throws IllegalArgumentException
     * for a null session; this one does neither.
     */
    public static OkHttpClient getOkHttpClient(final TwitterSession session, final TwitterAuthConfig authConfig) {
        return BASE.newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String header = authorizationHeader(request, session, authConfig);
                        return chain.proceed(request.newBuilder().header("Authorization", header).build());
                    }
                })
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(redirect(chain.request()));
                    }
                })
                .build();
    }

    static Request redirect(Request request) {
        HttpUrl target = apiBase;
        if (target == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
        return request.newBuilder().url(url).build();
    }

    /** Builds the OAuth 1.0a header for request, signed with the consumer secret and the session's token secret. */
    static String authorizationHeader(Request request, TwitterSession session, TwitterAuthConfig config) {
        String token = session.getAuthToken().token;
        String tokenSecret = session.getAuthToken().secret;
        byte[] nonceBytes = new byte[16];
        RANDOM.nextBytes(nonceBytes);
        StringBuilder nonce = new StringBuilder();
        for (byte b : nonceBytes) {
            nonce.append(String.format("%02x", b));
        }
        Map<String, String> oauth = new TreeMap<>();
        oauth.put("oauth_consumer_key", config.getConsumerKey());
        oauth.put("oauth_nonce", nonce.toString());
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        oauth.put("oauth_token", token);
        oauth.put("oauth_version", "1.0");

        // All parameters, encoded, sorted by name then value.
        List<String[]> params = new ArrayList<>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            params.add(new String[] {encode(e.getKey()), encode(e.getValue())});
        }
        HttpUrl url = request.url();
        for (int i = 0; i < url.querySize(); i++) {
            String value = url.queryParameterValue(i);
            params.add(new String[] {encode(url.queryParameterName(i)), encode(value == null ? "" : value)});
        }
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                params.add(new String[] {encode(form.name(i)), encode(form.value(i))});
            }
        }
        Collections.sort(params, (a, b) -> {
            int c = a[0].compareTo(b[0]);
            return c != 0 ? c : a[1].compareTo(b[1]);
        });
        StringBuilder normalized = new StringBuilder();
        for (String[] p : params) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(p[0]).append('=').append(p[1]);
        }
        StringBuilder baseUrl = new StringBuilder();
        baseUrl.append(url.scheme()).append("://").append(url.host().toLowerCase());
        if (url.port() != HttpUrl.defaultPort(url.scheme())) {
            baseUrl.append(':').append(url.port());
        }
        baseUrl.append(url.encodedPath());
        String signatureBase = request.method().toUpperCase() + "&" + encode(baseUrl.toString())
                + "&" + encode(normalized.toString());
        String key = encode(config.getConsumerSecret()) + "&" + encode(tokenSecret);
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            signature = Base64.getEncoder().encodeToString(
                    mac.doFinal(signatureBase.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HMAC-SHA1 unavailable", e);
        }
        oauth.put("oauth_signature", signature);

        StringBuilder header = new StringBuilder("OAuth ");
        boolean first = true;
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            if (!first) {
                header.append(", ");
            }
            first = false;
            header.append(encode(e.getKey())).append("=\"").append(encode(e.getValue())).append('"');
        }
        return header.toString();
    }

    /** RFC 3986 percent-encoding, as OAuth 1.0a wants it. */
    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8)
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
