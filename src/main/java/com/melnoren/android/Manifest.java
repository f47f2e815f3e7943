/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.melnoren.android;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.melnoren.android.permission.MAPS_RECEIVE";
    }
}
