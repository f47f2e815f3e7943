/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (not served,
 * and push needs Google's servers): only the token scope the app asks InstanceID for.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
