/**
 * Stand-in for the Facebook SDK's LoginResult (not the real library): the access token a login
 * screen's result carried (see LoginManager).
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
