// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): the signed-in user's
// token, kept in memory.
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only stores the token; the SDK also caches it and tells AccessTokenTrackers of the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // The token text itself is left out, as it is a secret.
        return "{AccessToken userId:" + userId + "}";
    }
}
