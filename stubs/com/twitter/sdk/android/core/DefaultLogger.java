// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): the logger the app
// hands to TwitterConfig; this kit logs nothing, so the level is not kept.
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {
    public DefaultLogger(int logLevel) {
    }
}
