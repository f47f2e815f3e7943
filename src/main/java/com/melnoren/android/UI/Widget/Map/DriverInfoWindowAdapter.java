/*
 * Supplies custom info-window views for map markers. Two layouts are inflated once at construction
 * and reused. Each time the map asks for a window, the marker's id picks one layout and sets where
 * the window anchors on the marker icon.
 */
package com.melnoren.android.UI.Widget.Map;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.melnoren.android.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class DriverInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    View infoWindow1;
    View infoWindow2;
    public DriverInfoWindowAdapter(Context context) {

        infoWindow1 = LayoutInflater.from(context).inflate(R.layout.driver_marker_info_window_1, null);
        infoWindow2 = LayoutInflater.from(context).inflate(R.layout.driver_marker_info_window_2, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Log.d("ASDASD", "ID:" + marker.getId());
        View view = null;

        // Markers are told apart by the ids the map gives them in the order they were added.
        switch (marker.getId()) {
            case "m0":
            case "m1":
                marker.setInfoWindowAnchor(1.6f, .78f);
                view = infoWindow1;
                break;
            case "m2":
            case "m3":

                // An anchor of 0.5, 0 centers the window on the icon's top edge.
                marker.setInfoWindowAnchor(0.5f,0f);
                view = infoWindow2;
                break;
        }

        // Any other id leaves view null, so the map falls back to getInfoContents, which also
        // returns null, and draws its default window.
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
