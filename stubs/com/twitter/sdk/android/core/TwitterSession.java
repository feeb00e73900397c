// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): a signed-in user: id, screen name and auth token.
package com.twitter.sdk.android.core;

import java.util.Objects;

public class TwitterSession {
    private final TwitterAuthToken authToken;
    private final long userId;
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        if (authToken == null) {
            throw new IllegalArgumentException("AuthToken must not be null.");
        }
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getId() {
        return userId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TwitterSession)) {
            return false;
        }
        TwitterSession other = (TwitterSession) o;
        return userId == other.userId && authToken.equals(other.authToken)
                && Objects.equals(userName, other.userName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(authToken, userId, userName);
    }

    @Override
    public String toString() {
        return "TwitterSession{userId=" + userId + ", userName=" + userName + "}";
    }
}
