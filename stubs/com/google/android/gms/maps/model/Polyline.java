/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline: a line drawn on
 * the map, copied from its options when added (later changes to the options do not move it).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<LatLng>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
