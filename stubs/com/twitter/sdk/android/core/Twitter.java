// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): kit set-up; initialize must run before getInstance.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.util.Log;

import com.twitter.sdk.android.core.internal.network.OkHttpClientHelper;

public class Twitter {
    private static volatile Twitter instance;

    private final Context context;
    private final Logger logger;
    private final TwitterAuthConfig authConfig;
    private final boolean debug;

    private Twitter(TwitterConfig config) {
        this.context = config.context;
        this.logger = config.logger != null ? config.logger : new DefaultLogger(Log.INFO);
        this.authConfig = config.twitterAuthConfig;
        this.debug = config.debug;
    }

    /** A later call replaces the settings (sessions are kept). */
    public static synchronized void initialize(TwitterConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("TwitterConfig must not be null.");
        }
        instance = new Twitter(config);
    }

    public static Twitter getInstance() {
        Twitter t = instance;
        if (t == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return t;
    }

    static boolean isInitialized() {
        return instance != null;
    }

    public Context getContext() {
        return context;
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return authConfig;
    }

    public Logger getLogger() {
        return logger;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Test hook: forgets the set-up, every session and the API base URL setting
     * (OkHttpClientHelper.setApiBaseUrl), so one test does not see another's.
     */
    public static synchronized void resetForTesting() {
        instance = null;
        TwitterCore.resetForTesting();
        OkHttpClientHelper.setApiBaseUrl(null);
    }
}
