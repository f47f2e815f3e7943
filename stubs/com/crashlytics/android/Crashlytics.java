/*
 * Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (a crash-reporting service, not
 * served): log lines go to logcat only.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private Crashlytics() {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
