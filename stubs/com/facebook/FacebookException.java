// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): the SDK's unchecked error type.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
