/* Stand-in for Google Maps (a renderer that needs Google Play services): keeps the map state the app reads, draws no map. */
package com.google.android.gms.maps.model;

/** Keeps the position, which Marker reads; the snippet, title and icon are drawn by no one. */
public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
