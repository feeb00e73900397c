// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): the kit's unchecked error type.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
