/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.CameraPosition: where the
 * map looks (target) and how close (zoom level, 2 = whole world, 21 = buildings).
 */
package com.google.android.gms.maps.model;

/**
 * Compared by identity and without tilt or bearing, unlike the library's class.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
