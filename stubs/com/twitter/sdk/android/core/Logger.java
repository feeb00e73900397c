// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): the kit's log sink.
package com.twitter.sdk.android.core;

public interface Logger {
    boolean isLoggable(String tag, int level);

    void log(int priority, String tag, String message);
}
