/*
 * Fetches the device push token and caches it in a static field shared across the process.
 * getTokenRequest calls back at once when a token is already cached. Otherwise it asks InstanceID
 * for a token on a background AsyncTask, using the configured sender id, and calls back when the
 * attempt ends, whether it succeeded or failed. Callers then read getDeviceToken and test it with
 * isTokenMissing, since a failed fetch leaves the placeholder.
 */
package com.melnoren.android.GCM.Helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melnoren.android.GCM.ApplicationConstants;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class GCMAuthentificationHelper {

    static final String LOG_TAG = "GoogleCloudMessaging";


    public static final String TOKEN_ERROR_VALUE = "empty_token";
    /**
     * Starts as the placeholder; only a completed getToken call replaces it.
     */
    private static String deviceToken = TOKEN_ERROR_VALUE;

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static void getTokenRequest(Context context, final OnAuthentificationCompleteListener listener) {
        if (!deviceToken.equals(TOKEN_ERROR_VALUE)) {
            if (listener != null)
                listener.onComplete();
        }
        else {

            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    try{
                        /* This token will be using as key to receive the message/notification from Google Cloud servers.
                         */
                        deviceToken = InstanceID.getInstance(context).getToken(ApplicationConstants.SENDER_ID,
                                GoogleCloudMessaging.INSTANCE_ID_SCOPE);

                        Log.i(LOG_TAG, "Device token received");

                    } catch (Exception ex) {
                        Log.i(LOG_TAG, "Device token getting failed : " + ex.getMessage());
                    }
                    finally {
                        if (listener != null)
                            listener.onComplete();
                    }
                    return null;
                }

            }.execute(null, null, null);
        }
    }

    public interface OnAuthentificationCompleteListener {
        void onComplete();
    }

    /**
     * Compares against the placeholder, so any other string, even an empty one, counts as present.
     */
    public static boolean isTokenMissing(String token) {
        return token.equals(TOKEN_ERROR_VALUE);
    }
}
