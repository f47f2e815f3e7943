package com.melnoren.android.GCM;

/**
 * The sender ID is used to request the device token.
 */
public interface ApplicationConstants {

    /*
    Enter your Sender ID in the below String to register the device to receive notifications
     */
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

}
