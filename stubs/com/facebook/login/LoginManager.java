// Stand-in for com.facebook.login.LoginManager of the Facebook SDK. The Facebook login screen and
// server are not on this machine: a device has no Facebook account unless a test's own call gives it
// one (setDeviceAccount). With none, the status check fails and a login ends, through the
// CallbackManager's login request code, in the registered callback's onError; with one, the status
// check finds its token and a login ends in onSuccess with it, and GraphRequest answers "me" with
// the account's profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CallbackManagerImpl callbackManager;
    private AccessToken deviceToken;
    private JSONObject deviceProfile;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callbackManager.registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_CANCELED && data == null) {
                        callback.onCancel();
                    } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
                        callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"),
                                data.getStringExtra("application_id"), data.getStringExtra("user_id"))));
                    } else {
                        String error = data != null ? data.getStringExtra("error") : null;
                        callback.onError(new FacebookException(error != null ? error : "Login failed"));
                    }
                    return true;
                });
    }

    /**
     * Gives the device a Facebook account: the token a login issues for it and its Graph "me"
     * profile (id, email, first_name, last_name, ...). Null for both takes it away.
     */
    public synchronized void setDeviceAccount(AccessToken token, JSONObject profile) {
        deviceToken = token;
        deviceProfile = profile;
    }

    /** The Graph "me" profile of the device's account when [token] is its token, otherwise null. */
    public synchronized JSONObject profileFor(AccessToken token) {
        if (deviceToken == null || token == null || !deviceToken.getToken().equals(token.getToken())) return null;
        return deviceProfile;
    }

    /** The device's stored Facebook login, if it has an account. */
    public void retrieveLoginStatus(Context context, final LoginStatusCallback callback) {
        // The context is ignored and no Facebook app or server is consulted, unlike the SDK; the
        // answer is only whether setDeviceAccount gave the device a token.
        final AccessToken token;
        synchronized (this) {
            token = deviceToken;
        }
        handler.post(() -> {
            if (token != null) callback.onCompleted(token);
            else callback.onFailure();
        });
    }

    /**
     * The activity and permissions are ignored and no login screen opens, unlike the SDK; the
     * result goes straight to the CallbackManager given to registerCallback, so with no earlier
     * registerCallback nothing is ever reported.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final CallbackManagerImpl manager = callbackManager;
        final AccessToken token;
        synchronized (this) {
            token = deviceToken;
        }
        handler.post(() -> {
            if (manager != null && token != null) {
                Intent result = new Intent().putExtra("access_token", token.getToken())
                        .putExtra("application_id", token.getApplicationId()).putExtra("user_id", token.getUserId());
                manager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, result);
            } else if (manager != null) {
                Intent result = new Intent().putExtra("error", "Facebook login is not available on this device");
                manager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, result);
            }
        });
    }
}
