/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: a pin on the
 * stand-in map. Its id is given by the map in the order markers are added ("m0", "m1", ...).
 */
package com.google.android.gms.maps.model;

public final class Marker {
    /** The map that owns a marker; told when the marker moves or asks for its info window. */
    public interface Host {
        void markerChanged(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final String id;
    private final Host host;
    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private float infoWindowAnchorU = 0.5f;
    private float infoWindowAnchorV = 0f;

    public Marker(String id, MarkerOptions options, Host host) {
        this.id = id;
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.markerChanged(this);
    }

    public String getTitle() {
        return title;
    }

    public void setInfoWindowAnchor(float anchorU, float anchorV) {
        infoWindowAnchorU = anchorU;
        infoWindowAnchorV = anchorV;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
