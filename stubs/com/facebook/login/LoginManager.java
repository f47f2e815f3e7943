/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager: a login answers on the main
 * thread with the profile set by FacebookSdk.setSignInProfile (a new token for its "id"), and is
 * cancelled while no profile is set.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The CallbackManager is ignored and the result goes straight to the callback, whereas the SDK
     * delivers it through CallbackManager.onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * No login activity is started and the permissions are ignored.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                JSONObject profile = FacebookSdk.getSignInProfile();
                if (profile == null) {
                    target.onCancel();
                } else {
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), profile.optString("id"));
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
