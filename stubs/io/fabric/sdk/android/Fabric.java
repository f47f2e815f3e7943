/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served): nothing in the app starts
 * Fabric, so it is never initialized.
 */
package io.fabric.sdk.android;

public class Fabric {
    private Fabric() {
    }

    public static boolean isInitialized() {
        return false;
    }
}
