// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): a successful login.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    /**
     * Unlike the real class, no getAccessToken getter.
     */
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{accessToken=" + accessToken + "}";
    }
}
