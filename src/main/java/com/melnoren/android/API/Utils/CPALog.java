/*
 * Logging helpers that always write each message to logcat and, only when Fabric has been
 * initialized, also add it to the Crashlytics log with a private priority code of 0, 1 or 2 for
 * info, debug or error.
 */
package com.melnoren.android.API.Utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CPALog {

    static final int PRIORITY_INFO = 0;
    static final int PRIORITY_DEBUG = 1;
    static final int PRIORITY_ERROR = 2;

    public static void e(String category, String message) {
        if (Fabric.isInitialized())
            Crashlytics.log(PRIORITY_ERROR, category, message);
        Log.e(category, message);
    }

    public static void d(String category, String message) {
        if (Fabric.isInitialized())
            Crashlytics.log(PRIORITY_DEBUG, category, message);
        Log.d(category, message);
    }

    public static void i(String category, String message) {
        if (Fabric.isInitialized())
            Crashlytics.log(PRIORITY_INFO, category, message);
        Log.i(category, message);
    }
}
