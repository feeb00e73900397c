// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): logs to android.util.Log at or above a level (android.util.Log priorities).
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger implements Logger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        return level >= logLevel;
    }

    @Override
    public void log(int priority, String tag, String message) {
        if (isLoggable(tag, priority)) {
            Log.println(priority, tag, message);
        }
    }
}
