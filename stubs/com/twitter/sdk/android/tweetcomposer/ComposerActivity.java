// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): the tweet composer screen. Its Builder makes the Intent that starts it, carrying the session, text and
// hashtags as extras. It shows nothing.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;

public class ComposerActivity extends Activity {
    /** Intent extras: the tweet text (String, may be absent). */
    public static final String EXTRA_TEXT = "com.twitter.sdk.android.tweetcomposer.EXTRA_TEXT";
    /** Intent extras: the hashtags, as given (String[]). */
    public static final String EXTRA_HASHTAGS = "com.twitter.sdk.android.tweetcomposer.EXTRA_HASHTAGS";
    /** Intent extras: the session's user id (long), screen name (String) and token (String). */
    public static final String EXTRA_USER_ID = "com.twitter.sdk.android.tweetcomposer.EXTRA_USER_ID";
    public static final String EXTRA_USER_NAME = "com.twitter.sdk.android.tweetcomposer.EXTRA_USER_NAME";
    public static final String EXTRA_USER_TOKEN = "com.twitter.sdk.android.tweetcomposer.EXTRA_USER_TOKEN";

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;
        private final ArrayList<String> hashtags = new ArrayList<>();

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            if (session == null) {
                throw new IllegalArgumentException("TwitterSession must not be null");
            }
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder hashtags(String... hashtags) {
            if (hashtags != null) {
                for (String h : hashtags) {
                    if (h != null && !h.trim().isEmpty()) {
                        this.hashtags.add(h.trim());
                    }
                }
            }
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must set a TwitterSession");
            }
            Intent intent = new Intent(context, ComposerActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(EXTRA_USER_ID, session.getUserId());
            intent.putExtra(EXTRA_USER_NAME, session.getUserName());
            intent.putExtra(EXTRA_USER_TOKEN, session.getAuthToken().token);
            if (text != null) {
                intent.putExtra(EXTRA_TEXT, text);
            }
            intent.putExtra(EXTRA_HASHTAGS, hashtags.toArray(new String[0]));
            return intent;
        }
    }
}
