/* Stand-in for the Google Maps v1 add-on (com.google.android.maps, not served here): draws nothing, keeps state. */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
