/* Stand-in for Google Maps (a renderer that needs Google Play services): keeps the map state the app reads, draws no map. */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
