// Stand-in for com.facebook.login.LoginManager of the Facebook SDK. The Facebook login screen and
// server are not on this machine, so no user is ever logged in: the status check fails, and a login
// ends, through the CallbackManager's login request code, in the registered callback's onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CallbackManagerImpl callbackManager;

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
                    } else {
                        String error = data != null ? data.getStringExtra("error") : null;
                        callback.onError(new FacebookException(error != null ? error : "Login failed"));
                    }
                    return true;
                });
    }

    /** There is no stored Facebook login on this device. */
    public void retrieveLoginStatus(Context context, final LoginStatusCallback callback) {
        handler.post(callback::onFailure);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final CallbackManagerImpl manager = callbackManager;
        handler.post(() -> {
            if (manager != null) {
                Intent result = new Intent().putExtra("error", "Facebook login is not available on this device");
                manager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, result);
            }
        });
    }
}
