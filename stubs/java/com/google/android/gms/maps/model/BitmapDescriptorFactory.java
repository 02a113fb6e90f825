/* Stand-in for Google Maps (a renderer that needs Google Play services): keeps the map state the app reads, draws no map. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
