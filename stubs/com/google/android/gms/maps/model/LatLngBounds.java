/* Stand-in for Google Maps Android API v2 (not served here): draws nothing, keeps camera and markers. */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Library rejects reversed latitudes; unchecked here.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double lng = (southwest.longitude + northeast.longitude) / 2;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, southwest.longitude <= northeast.longitude ? lng : lng > 0 ? lng - 180 : lng + 180);
    }
}
