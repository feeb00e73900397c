/*
 * Bridges a Unity game to Twitter sharing and reports every outcome back to the Unity object named
 * by _callBackObject as one OnShareTwitter message: "0" for success and "1" for failure. Init must
 * run first, because it initializes the SDK and stores the activity that sign-in and the composer
 * launch from. ShareUrl makes sure a session exists and then opens the SDK's tweet composer, whose
 * result arrives later as a broadcast relayed through OnTweetReceiverCallback. ShareVideo instead
 * runs the media upload as a chain of asynchronous OkHttp calls (INIT, APPEND, FINALIZE with
 * polling, then a status update), each started from the previous call's response callback. The
 * host activity must forward onActivityResult so that sign-in can complete.
 */
package com.lorrotor.facebooksdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.internal.network.OkHttpClientHelper;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TwitterManager {
    private final static String TAG = "Twitter";
    private final static String TWITTER_UPLOAD_URL = "https://upload.twitter.com/1.1/media/upload.json";
    private final static String TWITTER_TWEET_URL = "https://api.twitter.com/1.1/statuses/update.json";
    /**
     * Name of the Unity GameObject that UnitySendMessage targets; it has to match an object in the
     * running Unity scene.
     */
    private final static String _callBackObject = "FACKBOOK_SDK_OBJECT";

    /**
     * Created lazily and then shared, so authorize and onActivityResult use the same client and
     * the same request code.
     */
    private static TwitterAuthClient _authClient;
    /**
     * Replaced on each DoShareVideo with a client bound to that session; UploadVideo, CheckUpload
     * and FinishUpload reuse it, so they depend on DoShareVideo having set it first.
     */
    private static OkHttpClient _httpClient;
    /**
     * Set by Init and cast to Activity for sign-in, so Init must receive an Activity and run
     * before any share call.
     */
    private static Context _context;
    private static String _filePath;
    /**
     * ShareVideo stores desc and url here so FinishUpload can build the status text without
     * passing them through every callback; a new ShareVideo call overwrites them.
     */
    private static String _url;
    private static String _desc;

    private static final String ERROR_SESSION_NULL = "authorize faild!";
    private static final String ERROR_VIDEO_UPLOAD_FAILD = "post faild:%s";
    private static final String ERROR_VIDEO_FILE_NOT_EXIST = "video not exists!";

    public TwitterManager() {
    }

    /**
     * Builds the SDK config with debug logging and the consumer key and secret from string
     * resources, then initializes the SDK singleton that every other method reads.
     */
    public static void Init(Application appContext, Activity ctx) {
        TwitterConfig cfg = new TwitterConfig.Builder(appContext)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(appContext.getString(R.string.CONSUMER_KEY), appContext.getString(R.string.CONSUMER_SECRET)))
                .debug(true)
                .build();

        Twitter.initialize(cfg);
        _context = ctx;
    }

    private static TwitterAuthClient getTwitterAuthClient() {
        if (_authClient == null) {
            _authClient = new TwitterAuthClient();
        }
        return _authClient;
    }

    //check auth
    private static void CheckAuth(final Callback<TwitterSession> callback) {
        // With a stored session, success is called at once on the calling thread; otherwise the
        // SDK sign-in flow starts, and the callback fires only after onActivityResult hands the
        // result back.
        final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            getTwitterAuthClient().authorize((Activity) _context, callback);
        } else {
            callback.success(new Result<TwitterSession>(session, null));
        }
    }

    /**
     * The result of a successful share comes later from the composer broadcast; only sign-in
     * failures are reported from here.
     */
    public static void ShareUrl(final String url) {
        CheckAuth(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TweetText(url);
            }

            @Override
            public void failure(TwitterException exception) {
                OnTweetResult(false, exception.getMessage());
            }
        });
    }

    private static void TweetText(final String url) {
        // Reads the session again because the CheckAuth callback does not pass it in.
        final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            OnTweetResult(false, ERROR_SESSION_NULL);
            return;
        }

        String postUrl = url;
        // For text starting with http, appends a random parameter between 1000 and 10999 using
        // "&", so it extends the url's existing query string; for example, nextInt returning 42
        // yields "...&rnd=1042 " with a trailing space.
        if (postUrl.startsWith("http")) {
            Random random = new Random();
            int rnd = random.nextInt(10000) + 1000;
            postUrl = String.format("%s&rnd=%s ", url, rnd);
        }
        Intent intent = new ComposerActivity.Builder(_context)
                .session(session)
                .text(postUrl)
                .hashtags("#King_Legion")
                .createIntent();
        // Only opens the composer; the posted, failed or cancelled result arrives through
        // TwitterReceiver.
        _context.startActivity(intent);
        return;
    }

    /**
     * Checks that the file exists before any network call, then uploads with the current session
     * or signs in first and uploads from the callback.
     */
    public static void ShareVideo(final String filePath, final String desc, final String url) {
        _url = url;
        _desc = desc;
        _filePath = filePath;

        File file = new File(filePath);
        if (!file.exists()) {
            OnTweetResult(false, ERROR_VIDEO_FILE_NOT_EXIST);
            return;
        }

        final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            CheckAuth(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    //do init video upload
                    if (result == null || result.data == null) {
                        OnTweetResult(false, ERROR_SESSION_NULL);
                        return;
                    }

                    DoShareVideo(filePath, desc, url, result.data);
                }

                @Override
                public void failure(TwitterException exception) {
                    OnTweetResult(false, exception.getMessage());
                }
            });
            return;
        }

        DoShareVideo(filePath, desc, url, session);
    }

    /**
     * Checks the file again because the sign-in path can reach this point later. INIT declares an
     * MP4 of file.length() bytes, and the media_id in the response is carried through APPEND,
     * FINALIZE and the status update.
     */
    private static void DoShareVideo(final String filePath, final String desc, final String url, final TwitterSession session) {
        final File file = new File(filePath);
        if (!file.exists()) {
            OnTweetResult(false, ERROR_VIDEO_FILE_NOT_EXIST);
            return;
        }

        RequestBody body = new FormBody.Builder()
                .add("command", "INIT")
                .add("media_type", "video/mp4")
                .add("media_category", "tweet_video")
                .add("total_bytes", String.valueOf(file.length()))
                .build();

        try {
            // The client from OkHttpClientHelper signs requests with the session's OAuth
            // credentials.
            _httpClient = OkHttpClientHelper.getOkHttpClient(session, Twitter.getInstance().getTwitterAuthConfig());
            Request init = new Request.Builder()
                    .url(TWITTER_UPLOAD_URL)
                    .post(body)
                    .build();

            okhttp3.Callback callback = new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    Log.d(TAG, "onFailure: ");
                    e.printStackTrace();
                    OnTweetResult(false, e.getMessage());
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    //{"media_id":1331746012722622466,"media_id_string":"1331746012722622466","media_key":"13_1331746012722622466","expires_after_secs":86313,"video":{"video_type":"video/mp4"},"processing_info":{"state":"pending","check_after_secs":1}}
                    Log.d(TAG, String.format("body: %s", responseBody));
                    Log.d(TAG, String.format("onResponse: %s", response.code()));
                    try {
                        JSONObject object = new JSONObject(responseBody);
                        // getString turns a numeric media_id into its decimal text, which later
                        // steps send unchanged as a form field.
                        String mediaId = object.getString("media_id");
                        UploadVideo(mediaId, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        OnTweetResult(false, e.getMessage());
                    }
                }
            };
            // enqueue returns at once; the callbacks, and every later step they start, run on
            // OkHttp's background threads.
            _httpClient.newCall(init).enqueue(callback);
        } catch (Exception e) {
            // Exceptions raised while building the client or request are only printed, and no
            // result is sent to Unity for them.
            e.printStackTrace();
        }
    }

    /**
     * Sends the whole file as one APPEND segment with index 0, so the file is never split; on
     * success it moves on to FINALIZE.
     */
    private static void UploadVideo(final String mediaId, final File file) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("video/mp4"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .addFormDataPart("media", "media", fileBody)
                .addFormDataPart("command", "APPEND")
                .addFormDataPart("media_id", mediaId)
                .addFormDataPart("segment_index", "0")
                .build();

        Request appendRequest = new Request.Builder()
                .url(TWITTER_UPLOAD_URL)
                .post(requestBody)
                .build();

        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                OnTweetResult(false, e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Log.d(TAG, String.format("onResponse: %s", responseBody));
                // Codes up to and including 300 count as success here.
                if (response.code() > 300) {
                    OnTweetResult(false, String.format("error code:%s", response.code()));
                } else {
                    CheckUpload(mediaId);
                }
            }
        };

        _httpClient.newCall(appendRequest).enqueue(callback);
    }

    /**
     * Sends FINALIZE and reads processing_info.state: failed reports an error, succeeded posts the
     * status, and any other state schedules this same method again. Polling therefore re-sends
     * FINALIZE rather than a separate status query.
     */
    private static void CheckUpload(final String mediaId) {
        Log.d(TAG, String.format("FinishUpload: %s", mediaId));

        // finish video upload
        RequestBody finishRequestBody = new FormBody.Builder()
                .add("command", "FINALIZE")
                .add("media_id", mediaId)
                .build();

        Request request = new Request.Builder()
                .url(TWITTER_UPLOAD_URL)
                .post(finishRequestBody)
                .build();

        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                OnTweetResult(false, e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.code() >= 300) {
                    OnTweetResult(false, String.format(ERROR_VIDEO_UPLOAD_FAILD, response.body().string()));
                } else {
                    //wait finish
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        // A response without processing_info makes getJSONObject throw, which the
                        // catch below reports as a failure.
                        JSONObject info = object.getJSONObject("processing_info");
                        String state = info.getString("state");
                        if (state.equals("failed")) {
                            OnTweetResult(false, String.format(ERROR_VIDEO_UPLOAD_FAILD, state));
                        } else if (state.equals("succeeded")) {
                            FinishUpload(mediaId);
                        } else {
                            Log.d(TAG, "onResponse: in_progress");
                            //still in_progress，Need to query again
                            double secs = info.getDouble("check_after_secs");
                            CheckProgress(mediaId, secs * 1000);
                        }
                    } catch (Exception e) {
                        OnTweetResult(false, e.getMessage());
                    }
                }
            }
        };

        _httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Posts a status made of _desc, a space and _url; for example, "Win" and "abc" give "Win abc",
     * and String.format turns a null value into the text "null".
     */
    private static void FinishUpload(final String mediaId) {
        RequestBody commitCreate = new FormBody.Builder()
                .add("status", String.format("%s %s", _desc, _url))
                .add("media_ids", mediaId)
                .build();

        Request commitCreateRequest = new Request.Builder()
                .url(TWITTER_TWEET_URL)
                .post(commitCreate)
                .build();

        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                OnTweetResult(false, e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.code() >= 300) {
                    OnTweetResult(false, response.body().string());
                } else {
                    // The body is not read on this path, so it is closed explicitly; the failure
                    // path reads it with string(), which also closes it.
                    response.close();
                    OnTweetResult(true, null);
                }
            }
        };

        _httpClient.newCall(commitCreateRequest).enqueue(callback);
    }

    /**
     * Waits on the main looper and then starts the next FINALIZE; the cast drops any fractional
     * milliseconds, and the HTTP call itself is still enqueued off the main thread.
     */
    private static void CheckProgress(final String mediaId, double delayMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //Checking progress in a timed task
                CheckUpload(mediaId);
            }
        };
        handler.postDelayed(runnable, (long) delayMillis);
    }

    /**
     * Maps composer broadcast actions to a Unity result: success sends 0, while failure and cancel
     * send 1. Any other action sends nothing.
     */
    public static void OnTweetReceiverCallback(final String action) {
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(action)) {
            OnTweetResult(true, null);
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(action)) {
            OnTweetResult(false, "tweet faild!");
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(action)) {
            OnTweetResult(false, "tweet cancel!");
        }
    }

    /**
     * The error text is only logged, and Unity receives just the code, so success callers pass
     * null.
     */
    private static void OnTweetResult(boolean ok, String error) {
        Log.d(TAG, String.format("OnTweetResult:%s reason:%s", ok, error));
        if (ok) {
            UnityPlayer.UnitySendMessage(_callBackObject, "OnShareTwitter", "0");
        } else {
            UnityPlayer.UnitySendMessage(_callBackObject, "OnShareTwitter", "1");
        }
    }

    //auth
    public static boolean onActivityResult(final int requestCode, final int responseCode, final Intent data) {
        // Returns true only for the auth client's request code, so the host activity knows the
        // result was consumed; the client then completes the pending authorize callback.
        if (requestCode == getTwitterAuthClient().getRequestCode()) {
            getTwitterAuthClient().onActivityResult(requestCode, responseCode, data);
            return true;
        }

        return false;
    }
}
