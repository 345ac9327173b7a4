/* Stand-in for the Google Maps v1 add-on (com.google.android.maps, not served here): draws nothing, keeps state. */
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
        mapView.changed();
        return mapView.zoom;
    }

    public boolean zoomOut() {
        int zoom = mapView.zoom;
        return setZoom(zoom - 1) < zoom;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.changed();
    }

    /**
     * Jumps straight to the point; the real call animates there.
     */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }
}
