// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): the tweet composer screen. Its Builder makes the Intent that starts it, carrying the session's user, text and
// hashtags as extras. It shows nothing.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;

public class ComposerActivity extends Activity {
    /** Intent extras: the tweet text (String). */
    public static final String EXTRA_TEXT = "com.twitter.sdk.android.tweetcomposer.EXTRA_TEXT";
    /** Intent extras: the hashtags, as given (String[]). */
    public static final String EXTRA_HASHTAGS = "com.twitter.sdk.android.tweetcomposer.EXTRA_HASHTAGS";
    /** Intent extras: the session's user id (long) and screen name (String). */
    public static final String EXTRA_USER_ID = "com.twitter.sdk.android.tweetcomposer.EXTRA_USER_ID";
    public static final String EXTRA_USER_NAME = "com.twitter.sdk.android.tweetcomposer.EXTRA_USER_NAME";

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;
        private final ArrayList<String> hashtags = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The kit rejects a null session or one without a token; this stub keeps any.
         */
        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /**
         * The kit drops invalid hashtags and joins the rest into one string; here all are kept as
         * given.
         */
        public Builder hashtags(String... hashtags) {
            for (String h : hashtags) {
                this.hashtags.add(h);
            }
            return this;
        }

        public Intent createIntent() {
            return new Intent(context, ComposerActivity.class)
                    .putExtra(EXTRA_USER_ID, session.getId())
                    .putExtra(EXTRA_USER_NAME, session.getUserName())
                    .putExtra(EXTRA_TEXT, text)
                    .putExtra(EXTRA_HASHTAGS, hashtags.toArray(new String[0]));
        }
    }
}
