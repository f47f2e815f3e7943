/*
 * Fans analytics out to RadiumOne, AppsFlyer and Facebook App Events through static state.
 * initialize stores the application context and the Facebook logger, and it must run first.
 * trackEvent reaches RadiumOne and AppsFlyer, but Facebook is reached only through
 * trackFacebookEvent. The lifecycle hooks forward activity start and stop to RadiumOne and
 * Facebook.
 */
package com.melnoren.android.Analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.melnoren.android.API.CPAAPIConstants;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.radiumone.emitter.R1Emitter;

public class SimpleAnalyticHelper implements CPAAPIConstants {
    static Context applicationContext;
    static AppEventsLogger fbLogger;

    public static void initialize(Context context) {
        // The application context is kept instead of the caller's, so the static field does not
        // hold an Activity alive.
        applicationContext = context.getApplicationContext();
        R1Emitter.getInstance().connect(applicationContext);
        R1Emitter.getInstance().send();

        fbLogger = AppEventsLogger.newLogger(context);
        FacebookSdk.setIsDebugEnabled(false);
        AppsFlyerLib.setAppsFlyerKey(AnalyticConstants.APPSFLYER_API_KEY);
        AppsFlyerLib.sendTracking(applicationContext);
    }

    public static void trackEvent(String eventName) {
        R1Emitter.getInstance().emitEvent(eventName);
        // Relies on applicationContext from initialize. Before that call, AppsFlyer receives a
        // null context.
        AppsFlyerLib.trackEvent(applicationContext, eventName, null);
    }

    public static void onStart(Context context) {
        // Forwards only once a RadiumOne session exists, so calls made before initialize connects
        // are dropped.
        if (R1Emitter.getInstance().isSessionStarted()) {
            R1Emitter.getInstance().onStart(context);
        }
    }

    public static void onStop(Context context) {
        if (R1Emitter.getInstance().isSessionStarted()) {
            R1Emitter.getInstance().onStop(context);
        }
    }

    public static void trackFacebookEvent(String eventName) {
        // Null until initialize, so earlier Facebook events are dropped silently.
        if (fbLogger != null) {
            fbLogger.logEvent(eventName);
        }
    }

    public static void activateFacebookApp(Context context) {
        // Static SDK call that works without initialize. Pair it with deactivateFacebookApp across
        // the activity lifecycle.
        AppEventsLogger.activateApp(context);
    }

    public static void deactivateFacebookApp(Context context) {
        AppEventsLogger.deactivateApp(context);
    }
}
