/*
 * Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (app events go to
 * Facebook's servers): events and app activation are dropped, nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
