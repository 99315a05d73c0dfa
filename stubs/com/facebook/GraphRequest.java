// Stand-in for com.facebook.GraphRequest of the Facebook SDK. The Graph API is a server this machine
// cannot reach, so a request completes, on the main thread, with no object and a connection error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject obj, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(null,
                new FacebookRequestError("Could not connect to the Graph API for /" + graphPath));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onCompleted(null, response);
        });
    }
}
