/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (the served
 * one extends androidx and needs the Play services app): a support-v4 Fragment whose view is the
 * plain stand-in map of GoogleMap. getMapAsync answers on the main thread, as the real one does.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(getContext());
        }
        return map;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap googleMap = getMap();
        // Always posts, even before the fragment has a view; the library calls back only once its
        // map is ready.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMap().createView(inflater.getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (map != null) {
            map.destroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (map != null) {
            map.stopLocationUpdates();
        }
    }
}
