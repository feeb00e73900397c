// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): kit settings given to
// Twitter.initialize. Only the auth config is kept; the context, logger and debug flag have no use here.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    final TwitterAuthConfig twitterAuthConfig;

    private TwitterConfig(Builder b) {
        this.twitterAuthConfig = b.twitterAuthConfig;
    }

    public static class Builder {
        private TwitterAuthConfig twitterAuthConfig;

        /**
         * The kit throws IllegalArgumentException on a null context; this stub accepts it.
         */
        public Builder(Context context) {
        }

        public Builder logger(Logger logger) {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.twitterAuthConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
