// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): kit set-up; getInstance is null until initialize.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.network.OkHttpClientHelper;

public class Twitter {
    private static volatile Twitter instance;

    private final TwitterAuthConfig authConfig;

    private Twitter(TwitterConfig config) {
        this.authConfig = config.twitterAuthConfig;
    }

    /** A later call replaces the settings (the session is kept). */
    public static synchronized void initialize(TwitterConfig config) {
        // The kit ignores every call after the first.
        instance = new Twitter(config);
    }

    /**
     * The kit throws IllegalStateException here before initialize.
     */
    public static Twitter getInstance() {
        return instance;
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return authConfig;
    }

    /**
     * Test hook: forgets the set-up, the active session and the API base URL setting
     * (OkHttpClientHelper.setApiBaseUrl), so one test does not see another's.
     */
    public static synchronized void resetForTesting() {
        instance = null;
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
        OkHttpClientHelper.setApiBaseUrl(null);
    }
}
