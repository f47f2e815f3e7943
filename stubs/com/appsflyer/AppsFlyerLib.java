/*
 * Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib, static API of the SDK 1.x/2.x jar (an
 * attribution server, not served): no network; the key and customer id are kept, events dropped.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static String appsFlyerKey;
    private static String customerUserId;

    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public static void sendTracking(Context context) {
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
