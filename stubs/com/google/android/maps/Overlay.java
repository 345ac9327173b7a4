/* Stand-in for the Google Maps v1 add-on (com.google.android.maps, not served here): draws nothing, keeps state. */
package com.google.android.maps;

public abstract class Overlay {
    void addedTo(MapView mapView) {
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
