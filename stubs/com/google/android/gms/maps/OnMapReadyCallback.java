/* Stand-in for Google Maps Android API v2 (not served here): draws nothing, keeps camera and markers. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
