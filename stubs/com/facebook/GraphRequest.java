// Stand-in for com.facebook.GraphRequest of the Facebook SDK. The Graph API is a server this machine
// cannot reach: a "me" request for the token of the device's Facebook account (LoginManager
// stand-in) completes, on the main thread, with the asked-for fields of its profile; any other
// completes with no object and a connection error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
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
        JSONObject profile = "me".equals(graphPath) ? LoginManager.getInstance().profileFor(accessToken) : null;
        final JSONObject answer = profile != null ? fields(profile) : null;
        final GraphResponse response = answer != null ? new GraphResponse(answer, null) : new GraphResponse(null,
                new FacebookRequestError("Could not connect to the Graph API for /" + graphPath));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onCompleted(answer, response);
        });
    }

    /** The fields the "fields" parameter asks for (all when it is absent) that the profile has. */
    private JSONObject fields(JSONObject profile) {
        String asked = parameters.getString("fields");
        JSONObject answer = new JSONObject();
        try {
            for (java.util.Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (asked == null || ("," + asked + ",").contains("," + key + ",")) answer.put(key, profile.get(key));
            }
        } catch (JSONException e) {
            return null;
        }
        return answer;
    }
}
