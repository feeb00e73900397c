/*
 * Runs HTTP POSTs for the game: asnycPostHttpRequest hands each request to a shared cached thread
 * pool, and the text result comes back on the main thread. post sends the body as UTF-8 JSON with
 * the header values last given to SetNetParameter. Failures are never thrown; localError turns
 * them into a small JSON object that callers read with getLocalError and getLocalErrorMessage. A
 * body returned by the server lacks that field and so reads as error 0.
 */
package com.lorrotor.platformsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to the game's servers on a background thread and answers on the main thread. A failed
 * request answers a JSON holding a local error code: -2 no network, -5 bad HTTP status, -1 any
 * other exception; a server's own answer has local error 0.
 */
public class URLConnectionHelper {
    static final String TAG = "ac_net";
    private static final String LOCAL_ERROR = "local_error";
    private static final String LOCAL_ERROR_MSG = "local_error_msg";
    /**
     * A cached pool creates threads as requests arrive and reuses idle ones, so concurrent
     * requests don't queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * These header values are shared by all later requests; until SetNetParameter runs, empty
     * strings and Mobile-Type 0 are sent.
     */
    private static String confVersion = "";
    private static String confVersionContent = "";
    private static int mobileType;
    private static String xCaKey = "";
    private static String xCaSignature = "";

    public interface URLConnectionAsynCallBack {
        void onRequestResult(String result);
    }

    public static void SetNetParameter(String strConfVersion, String strConfVersionContent, int nMobileTypeContent, String strXCaKey, String strXCaSignature) {
        confVersion = strConfVersion;
        confVersionContent = strConfVersionContent;
        mobileType = nMobileTypeContent;
        xCaKey = strXCaKey;
        xCaSignature = strXCaSignature;
    }

    public static void asnycPostHttpRequest(final String url, final String data, final URLConnectionAsynCallBack callBack) {
        // Bound to the main looper, so the callback runs on the main thread whichever thread made
        // the call.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = post(url, data);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Receives either the server body or a local error JSON.
                        callBack.onRequestResult(result);
                    }
                });
            }
        });
    }

    private static String post(String url, String data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s per read; exceeding either raises SocketTimeoutException,
            // which lands in the -2 branch.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Conf-Version", confVersion);
            connection.setRequestProperty("Conf-Version-Content", confVersionContent);
            connection.setRequestProperty("Mobile-Type", String.valueOf(mobileType));
            connection.setRequestProperty("X-Ca-Key", xCaKey);
            connection.setRequestProperty("X-Ca-Signature", xCaSignature);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Only 200 counts; a 500, for example, yields local_error -5 with message 'HTTP status
            // 500', and the body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                return localError(-5, "HTTP status " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the body, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (UnknownHostException | ConnectException | NoRouteToHostException | SocketTimeoutException e) {
            return localError(-2, e.toString());
        } catch (Exception e) {
            Log.e(TAG, "post " + url + " failed", e);
            return localError(-1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String localError(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put(LOCAL_ERROR, code);
            json.put(LOCAL_ERROR_MSG, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static int getLocalError(JSONObject json) {
        // 0 when the field is absent, which is how a real server answer is told apart from a local
        // error.
        return json.optInt(LOCAL_ERROR, 0);
    }

    public static String getLocalErrorMessage(JSONObject json) {
        return json.optString(LOCAL_ERROR_MSG, "");
    }
}
