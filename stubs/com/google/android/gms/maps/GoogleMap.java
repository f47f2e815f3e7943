/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (needs the Play
 * services app and Google's tiles). It keeps the markers, lines, camera and listeners the app
 * gives it, and its view is a plain coloured panel that lists them instead of a rendered map.
 * Camera moves take effect at once (no animation) and then tell the camera listener. With "my
 * location" on and a listener set, it reports the device's fixes from LocationManager.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    /** Width in pixels of the whole world at zoom 0 (Web Mercator tiles). */
    private static final double WORLD_SIZE = 256;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;
    private boolean buildingsEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;

    private FrameLayout view;
    private TextView label;
    private View infoWindow;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void markerChanged(Marker marker) {
            refresh();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            GoogleMap.this.showInfoWindow(marker);
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markerHost);
        markers.add(marker);
        refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        refresh();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        removeInfoWindow();
        refresh();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            zoom = zoomToFit(update.bounds, update.width, update.height, update.padding);
        }
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        refresh();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * durationMs is ignored, and onFinish runs before this returns (onCancel never runs); the
     * library calls onFinish when the animation ends, or onCancel if it is interrupted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Without a location permission, the library's map throws SecurityException from this call;
     * here updateLocationRequests catches it instead.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationRequests();
    }

    /**
     * Only stored, and nothing here reads it, whereas the library's map turns its 3D buildings on
     * or off.
     */
    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        updateLocationRequests();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Zoom level at which the bounds fill width x height pixels less the padding on each side. */
    private float zoomToFit(LatLngBounds bounds, int width, int height, int padding) {
        if (width <= 0 || height <= 0) {
            if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                width = view.getWidth();
                height = view.getHeight();
            } else {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }
        }
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = zoomFor(Math.max(1, width - 2 * padding), lngFraction);
        double zoomY = zoomFor(Math.max(1, height - 2 * padding), latFraction);
        return (float) Math.min(zoomX, zoomY);
    }

    private static double zoomFor(int pixels, double worldFraction) {
        if (worldFraction <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(pixels / (WORLD_SIZE * worldFraction)) / Math.log(2);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private void updateLocationRequests() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        manager.removeUpdates(locationListener);
        if (!myLocationEnabled || myLocationChangeListener == null) {
            return;
        }
        try {
            Location latest = null;
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (latest == null || last.getTime() > latest.getTime())) {
                    latest = last;
                }
            }
            if (latest != null) {
                final Location fix = latest;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        locationListener.onLocationChanged(fix);
                    }
                });
            }
        } catch (SecurityException e) {
            // Without a location permission the "my location" layer gets no fixes.
        }
    }

    void stopLocationUpdates() {
        myLocationEnabled = false;
        updateLocationRequests();
    }

    View createView(Context viewContext) {
        view = new FrameLayout(viewContext);
        view.setBackgroundColor(Color.rgb(0xd8, 0xe8, 0xd0));
        label = new TextView(viewContext);
        label.setTextColor(Color.rgb(0x20, 0x30, 0x20));
        label.setPadding(12, 12, 12, 12);
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        refresh();
        return view;
    }

    void destroyView() {
        removeInfoWindow();
        view = null;
        label = null;
    }

    private void refresh() {
        if (label == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        text.append(String.format(Locale.US, "Map %.5f,%.5f zoom %.1f", camera.target.latitude,
                camera.target.longitude, camera.zoom));
        text.append('\n').append(markers.size()).append(" markers");
        for (Marker marker : markers) {
            text.append("\n• ").append(marker.getTitle() != null ? marker.getTitle() : marker.getId());
        }
        if (!polylines.isEmpty()) {
            text.append('\n').append(polylines.size()).append(" route lines");
        }
        label.setText(text);
    }

    private void showInfoWindow(final Marker marker) {
        removeInfoWindow();
        if (view == null) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // The contents view is used as the whole window; the library puts it inside its
                // default window frame.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(view.getContext());
            title.setBackgroundColor(Color.WHITE);
            title.setTextColor(Color.BLACK);
            title.setText(marker.getTitle());
            window = title;
        }
        if (window == null) {
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        // Centred in the panel whatever the marker's position or anchor; the library's map draws
        // the window above its marker.
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindow = window;
    }

    private void removeInfoWindow() {
        if (infoWindow != null && infoWindow.getParent() instanceof ViewGroup) {
            ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
        }
        infoWindow = null;
    }
}
