/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest: a "me" request answered from the
 * profile set with FacebookSdk.setSignInProfile. The answer holds "id" and the fields named in
 * the "fields" parameter that the profile has; it is an error when the token's user is no longer
 * the signed-in profile. executeAsync answers on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask, this returns nothing,
     * so callers get no task to wait on or cancel.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        JSONObject profile = FacebookSdk.getSignInProfile();
        if (profile == null || accessToken == null || !accessToken.getUserId().equals(profile.optString("id"))) {
            return new GraphResponse(null, new FacebookRequestError("Error validating access token: the session is invalid."));
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", profile.get("id"));
            String fields = parameters.getString("fields");
            if (fields != null) {
                for (String field : fields.split(",")) {
                    String name = field.trim();
                    if (profile.has(name)) {
                        me.put(name, profile.get(name));
                    }
                }
            }
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
