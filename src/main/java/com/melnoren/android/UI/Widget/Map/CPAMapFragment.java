/*
 * Puts a TouchableWrapper between the map view built by SupportMapFragment and the fragment's
 * container, and returns the wrapper as the fragment's view. The listener may be set before or
 * after the view exists. It is kept in a field, copied onto the wrapper in onCreateView, and
 * pushed to an existing wrapper directly.
 */
package com.melnoren.android.UI.Widget.Map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment whose view is wrapped in a TouchableWrapper, so the listener sees every raw touch
 * on the map (LocationSelectionActivity drives its own pinch zoom from them).
 */
public class CPAMapFragment extends SupportMapFragment {

    TouchableWrapper touchableWrapper;
    TouchableWrapper.OnMapTouchListener onMapTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        touchableWrapper = new TouchableWrapper(inflater.getContext());
        touchableWrapper.addView(mapView);
        // This hands over a listener set before the view was created; a null leaves the wrapper
        // silent.
        touchableWrapper.setOnMapTouchListener(onMapTouchListener);
        return touchableWrapper;
    }

    public void setOnMapTouchListener(TouchableWrapper.OnMapTouchListener listener) {
        onMapTouchListener = listener;
        if (touchableWrapper != null)
            touchableWrapper.setOnMapTouchListener(listener);
    }

    /**
     * Passes each touch to the listener before the map handles it.
     */
    public static class TouchableWrapper extends FrameLayout {

        OnMapTouchListener onMapTouchListener;

        public TouchableWrapper(Context context) {
            super(context);
        }

        public void setOnMapTouchListener(OnMapTouchListener listener) {
            onMapTouchListener = listener;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (onMapTouchListener != null)
                onMapTouchListener.onMapTouch(event);
            // The listener only observes. Every event still goes on to the map, and the map's
            // handling decides the return value.
            return super.dispatchTouchEvent(event);
        }

        public interface OnMapTouchListener {
            void onMapTouch(MotionEvent event);
        }
    }
}
