/* Stand-in for the Google Maps v1 add-on (com.google.android.maps, not served here): draws nothing, keeps state. */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
    private boolean myLocationEnabled;
    private boolean compassEnabled;

    public MyLocationOverlay(Context context, MapView mapView) {
    }

    /**
     * Always returns true and requests no location, unlike the real overlay.
     */
    public boolean enableMyLocation() {
        return myLocationEnabled = true;
    }

    public void disableMyLocation() {
        myLocationEnabled = false;
    }

    public boolean enableCompass() {
        return compassEnabled = true;
    }

    public void disableCompass() {
        compassEnabled = false;
    }
}
