/*
 * Background service for incoming push messages. The constructor initializes
 * NotificationIntentProcessor with this service before any intent arrives. Each delivered Intent
 * is logged, and when it carries extras, its Bundle is passed to the processor on the
 * IntentService worker thread.
 */
package com.melnoren.android.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melnoren.android.GCM.Helper.NotificationIntentConstants;
import com.melnoren.android.GCM.Helper.NotificationIntentProcessor;

public class GCMNotificationIntentService extends IntentService implements NotificationIntentConstants {

    public GCMNotificationIntentService() {
        super("GcmIntentService");
        NotificationIntentProcessor.initialize(this);
    }
    static final String LOG_TAG = "GoogleCloudMessaging";

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        Log.i(LOG_TAG, "Push recieved");
        // Empty extras skip processing but still reach the wake-lock release below, which every
        // intent must hit.
        if (!extras.isEmpty()) {

            Log.i(LOG_TAG, extras.toString());

            // Handle your push notification here
            NotificationIntentProcessor.processInputBundle(extras);
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
