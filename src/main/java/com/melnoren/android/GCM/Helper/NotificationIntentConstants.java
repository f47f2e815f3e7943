/*
 * Bundle keys for push message extras: the notification title and body, plus ride id, type, link,
 * push id and message fields.
 */
package com.melnoren.android.GCM.Helper;

public interface NotificationIntentConstants {

    String INTENT_TITLE_TAG = "gcm.notification.title";
    String INTENT_BODY_TAG = "gcm.notification.body";
    String INTENT_RIDE_ID_TAG = "ride_id";
    String INTENT_TYPE_TAG = "t";
    String INTENT_LINK_TYPE_TAG = "link";
    String INTENT_PUSH_ID = "pid";
    String INTENT_MESSAGE = "message";


}
