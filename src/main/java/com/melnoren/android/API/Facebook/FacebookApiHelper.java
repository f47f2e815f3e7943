/*
 * Logs the user in to Facebook with the email permission and, on success, asks the Graph API for
 * the user's profile fields, passing the reply to the caller's callback. getFacebookUserData
 * stores a callback manager in a static field that onActivityResult reads, so the activity must
 * forward its results there for the login handlers to run.
 */
package com.melnoren.android.API.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public abstract class FacebookApiHelper implements FacebookConstants{



    private static final String LOG_TAG = "Api helper";

    /**
     * Each call replaces the stored manager; cancel and error both end with
     * callback.onCompleted(null, null).
     */
    public static void getFacebookUserData(Activity context, final GraphRequest.GraphJSONObjectCallback callback) {
        Log.i(LOG_TAG, "Getting facebook data...");

        callbackmanager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackmanager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i(LOG_TAG, "Login success. Getting data...");

                        Bundle parameters = new Bundle();
                        // The field list becomes first_name,last_name,email,gender,picture.
                        parameters.putString("fields", String.format("%s,%s,%s,%s,%s", FIRST_NAME_TAG, LAST_NAME_TAG, EMAIL_TAG, GENDER_TAG, IMAGE_TAG ));
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                callback
                        );
                        request.setParameters(parameters);
                        request.executeAsync();                    }

                    @Override
                    public void onCancel() {
                        Log.i(LOG_TAG, "On cancel");
                        callback.onCompleted(null,null);

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.i(LOG_TAG, "Error : " + exception.toString());
                        callback.onCompleted(null,null);

                    }
                });

        // Login starts only after the handlers above are registered.
        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("email"));
        Log.i(LOG_TAG, "Start registration...");
    }

    private static CallbackManager callbackmanager;
    /**
     * Returns false until a login has been started, since the manager is still null.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data){

        return callbackmanager != null && callbackmanager.onActivityResult(requestCode, resultCode, data);

    }
}
