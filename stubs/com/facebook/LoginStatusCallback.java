// Stand-in for com.facebook.LoginStatusCallback of the Facebook SDK.
package com.facebook;

public interface LoginStatusCallback {
    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
