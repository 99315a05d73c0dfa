// Stand-in for com.facebook.login.LoginResult of the Facebook SDK: a completed login.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    /**
     * Unlike the SDK's result, no granted or denied permission sets are kept.
     */
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
