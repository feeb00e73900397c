// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): a user's OAuth 1.0a token and secret.
package com.twitter.sdk.android.core;

import java.util.Objects;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TwitterAuthToken)) {
            return false;
        }
        TwitterAuthToken other = (TwitterAuthToken) o;
        return Objects.equals(token, other.token) && Objects.equals(secret, other.secret);
    }

    @Override
    public int hashCode() {
        return Objects.hash(token, secret);
    }

    @Override
    public String toString() {
        return "token=" + token + ",secret=<hidden>";
    }
}
