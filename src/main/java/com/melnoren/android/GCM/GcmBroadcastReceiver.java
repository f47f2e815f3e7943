/*
 * Forwards every push intent to the notification service. It retargets the same intent, so its
 * extras are kept, and holds a wake lock so the device stays awake until the service releases it.
 */
package com.melnoren.android.GCM;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives each GCM push and hands it to GCMNotificationIntentService, holding a wake lock until
 * the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The push extras travel on to the service unchanged.
        ComponentName service = new ComponentName(context.getPackageName(), GCMNotificationIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
