/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: a camera move made
 * by CameraUpdateFactory and carried out by GoogleMap.moveCamera/animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** New target, or null to keep the current one. */
    final LatLng target;
    /** New zoom level, or NaN to keep the current one. */
    final float zoom;
    /** Area to fit into the map, or null. */
    final LatLngBounds bounds;
    /** Size to fit the bounds into; 0 means the map view's own size. */
    final int width;
    final int height;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}
