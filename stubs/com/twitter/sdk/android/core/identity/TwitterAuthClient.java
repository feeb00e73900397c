// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): sign-in. authorize starts the stand-in sign-in screen (SignInActivity) for result with getRequestCode()
// (140); the activity's onActivityResult must hand the result to onActivityResult here. RESULT_OK with
// EXTRA_USER_ID, EXTRA_TOKEN and EXTRA_TOKEN_SECRET (EXTRA_USER_NAME optional) makes a TwitterSession, sets
// it active and calls success; anything else calls failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    /** Result extra: user id (long, or its decimal text). */
    public static final String EXTRA_USER_ID = "com.twitter.sdk.android.core.identity.EXTRA_USER_ID";
    /** Result extra: screen name (String, optional). */
    public static final String EXTRA_USER_NAME = "com.twitter.sdk.android.core.identity.EXTRA_USER_NAME";
    /** Result extra: OAuth token (String). */
    public static final String EXTRA_TOKEN = "com.twitter.sdk.android.core.identity.EXTRA_TOKEN";
    /** Result extra: OAuth token secret (String). */
    public static final String EXTRA_TOKEN_SECRET = "com.twitter.sdk.android.core.identity.EXTRA_TOKEN_SECRET";
    /** Request extra on the started Intent: the consumer key (String). */
    public static final String EXTRA_CONSUMER_KEY = "com.twitter.sdk.android.core.identity.EXTRA_CONSUMER_KEY";

    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
    }

    private static TwitterAuthConfig config() {
        try {
            return Twitter.getInstance().getTwitterAuthConfig();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public int getRequestCode() {
        TwitterAuthConfig c = config();
        return c != null ? c.getRequestCode() : TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE;
    }

    /** Starts the sign-in screen; a second call while one is open gets failure at once. */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        if (activity.isFinishing()) {
            callback.failure(new TwitterException("Cannot authorize, activity is finishing."));
            return;
        }
        synchronized (this) {
            if (pending != null) {
                callback.failure(new TwitterException("Authorize already in progress"));
                return;
            }
            pending = callback;
        }
        Intent intent = new Intent(activity, SignInActivity.class);
        TwitterAuthConfig c = config();
        if (c != null) {
            intent.putExtra(EXTRA_CONSUMER_KEY, c.getConsumerKey());
        }
        activity.startActivityForResult(intent, getRequestCode());
    }

    public boolean isAuthorizeInProgress() {
        synchronized (this) {
            return pending != null;
        }
    }

    public void cancelAuthorize() {
        synchronized (this) {
            pending = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != getRequestCode()) {
            return;
        }
        Callback<TwitterSession> callback;
        synchronized (this) {
            callback = pending;
            pending = null;
        }
        TwitterSession session = null;
        String problem;
        if (resultCode != Activity.RESULT_OK) {
            problem = "Authorize failed, request was canceled.";
        } else {
            session = sessionFrom(data);
            problem = session == null ? "Authorize failed, the result carries no user id, token or secret." : null;
        }
        if (session != null) {
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            if (callback != null) {
                callback.success(new Result<TwitterSession>(session, null));
            }
        } else if (callback != null) {
            callback.failure(new TwitterException(problem));
        }
    }

    private static TwitterSession sessionFrom(Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null) {
            return null;
        }
        String token = extras.getString(EXTRA_TOKEN);
        String secret = extras.getString(EXTRA_TOKEN_SECRET);
        Object rawId = extras.get(EXTRA_USER_ID);
        if (token == null || token.isEmpty() || secret == null || secret.isEmpty() || rawId == null) {
            return null;
        }
        long userId;
        if (rawId instanceof Number) {
            userId = ((Number) rawId).longValue();
        } else {
            try {
                userId = Long.parseLong(rawId.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return new TwitterSession(new TwitterAuthToken(token, secret), userId, extras.getString(EXTRA_USER_NAME));
    }
}
