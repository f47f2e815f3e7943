/*
 * Payload keys, with Mixpanel's "mp_" prefix, for a push notification's campaign id and message.
 */
package com.melnoren.android.Analytics;

public interface MixpanelNotificationConstants {
    public static final String MIXPANEL_CAMPAIGN_ID = "mp_campaign_id";
    public static final String MIXPANEL_MESSAGE = "mp_message";
}
