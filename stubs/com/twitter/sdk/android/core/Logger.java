// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): the type of the kit's log sink.
package com.twitter.sdk.android.core;

public interface Logger {
}
