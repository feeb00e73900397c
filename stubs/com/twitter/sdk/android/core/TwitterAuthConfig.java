// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): the app's consumer key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /** Request code the sign-in screen is started with. */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String consumerKey;
    private final String consumerSecret;

    /**
     * The kit rejects a null key or secret; this stub keeps it.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }
}
