/*
 * Stand-in for Google Play services' com.google.android.gms.maps.UiSettings: the map's gesture and
 * button switches, kept as set.
 */
package com.google.android.gms.maps;

/**
 * The switches are only stored and never read; in the library they change the map's gestures and
 * buttons.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
