// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): sign-in. authorize starts the stand-in sign-in screen (SignInActivity) for result with getRequestCode()
// (140); the activity's onActivityResult must hand the result to onActivityResult here. RESULT_OK with
// EXTRA_USER_ID (long), EXTRA_TOKEN and EXTRA_TOKEN_SECRET (EXTRA_USER_NAME optional) makes a TwitterSession, sets
// it active and calls success; anything else calls failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    /** Result extra: user id (long). */
    public static final String EXTRA_USER_ID = "com.twitter.sdk.android.core.identity.EXTRA_USER_ID";
    /** Result extra: screen name (String, optional). */
    public static final String EXTRA_USER_NAME = "com.twitter.sdk.android.core.identity.EXTRA_USER_NAME";
    /** Result extra: OAuth token (String). */
    public static final String EXTRA_TOKEN = "com.twitter.sdk.android.core.identity.EXTRA_TOKEN";
    /** Result extra: OAuth token secret (String). */
    public static final String EXTRA_TOKEN_SECRET = "com.twitter.sdk.android.core.identity.EXTRA_TOKEN_SECRET";

    private Callback<TwitterSession> pending;

    public int getRequestCode() {
        return TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE;
    }

    /** Starts the sign-in screen; a second call while one is open gets failure at once. */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // The kit throws IllegalArgumentException for a null activity or callback; this stub does
        // not check them.
        synchronized (this) {
            if (pending != null) {
                callback.failure(new TwitterException("Authorize already in progress"));
                return;
            }
            pending = callback;
        }
        activity.startActivityForResult(new Intent(activity, SignInActivity.class), getRequestCode());
    }

    /**
     * The kit handles only a result whose request code matches the one authorize used; this stub
     * takes any request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback;
        synchronized (this) {
            callback = pending;
            pending = null;
        }
        TwitterSession session = resultCode == Activity.RESULT_OK ? sessionFrom(data) : null;
        if (session != null) {
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<TwitterSession>(session, null));
        } else {
            // The kit reports sign-in failures as TwitterAuthException, a TwitterException
            // subclass; this stub uses TwitterException itself.
            callback.failure(new TwitterException(resultCode == Activity.RESULT_OK
                    ? "Authorize failed, the result carries no user id, token or secret."
                    : "Authorize failed, request was canceled."));
        }
    }

    private static TwitterSession sessionFrom(Intent data) {
        String token = data.getStringExtra(EXTRA_TOKEN);
        String secret = data.getStringExtra(EXTRA_TOKEN_SECRET);
        if (token == null || secret == null || !data.hasExtra(EXTRA_USER_ID)) {
            return null;
        }
        return new TwitterSession(new TwitterAuthToken(token, secret), data.getLongExtra(EXTRA_USER_ID, 0),
                data.getStringExtra(EXTRA_USER_NAME));
    }
}
