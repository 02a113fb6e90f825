/* Stand-in for Google Maps (a renderer that needs Google Play services): keeps the map state the app reads, draws no map. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Remembers the camera target and the markers added since the last clear(). */
public class GoogleMap {
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private final List<Marker> markers = new ArrayList<>();

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }
}
