/*
 * Receives a provider name and whether that provider is enabled.
 */
package com.melnoren.android.Service;

public interface ProviderStateUpdateListener {
    void onProviderStateUpdate(String provider, boolean status);
}
