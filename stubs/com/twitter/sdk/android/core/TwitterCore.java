// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): holds the user session manager. Needs Twitter.initialize first.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static volatile TwitterCore instance;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    private TwitterCore() {
    }

    public static TwitterCore getInstance() {
        Twitter.getInstance();
        if (instance == null) {
            synchronized (TwitterCore.class) {
                if (instance == null) {
                    instance = new TwitterCore();
                }
            }
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterAuthConfig getAuthConfig() {
        return Twitter.getInstance().getTwitterAuthConfig();
    }

    static void resetForTesting() {
        TwitterCore core = instance;
        if (core != null) {
            core.sessionManager.clearAll();
        }
    }
}
