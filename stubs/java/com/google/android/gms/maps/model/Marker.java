/* Stand-in for Google Maps (a renderer that needs Google Play services): keeps the map state the app reads, draws no map. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
