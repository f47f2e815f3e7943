/*
 * Wraps the map view in CPAMapFragment's TouchableWrapper and turns its raw events into a plain
 * onTouch callback, so the screen needs no MotionEvent handling.
 */
package com.melnoren.android.UI.Widget.Map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment for a map inside a ScrollView: the listener is told when a finger goes down or
 * moves on the map, so the screen can stop the ScrollView from taking the gesture.
 */
public class ScrollableMapFragment extends SupportMapFragment {

    OnTouchListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        CPAMapFragment.TouchableWrapper wrapper = new CPAMapFragment.TouchableWrapper(inflater.getContext());
        wrapper.addView(mapView);
        wrapper.setOnMapTouchListener(new CPAMapFragment.TouchableWrapper.OnMapTouchListener() {
            @Override
            public void onMapTouch(MotionEvent event) {
                int action = event.getActionMasked();
                // Only down and move events count; up, cancel and extra-pointer events go
                // unreported, though the map still gets every event. The field is read at touch
                // time, so a listener set after onCreateView still works.
                if (listener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE))
                    listener.onTouch();
            }
        });
        return wrapper;
    }

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    public interface OnTouchListener {
        void onTouch();
    }
}
