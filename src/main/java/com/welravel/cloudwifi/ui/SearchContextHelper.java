/*
 * Keeps one shared search box for place searches, stored in degrees as {lower-left latitude,
 * lower-left longitude, upper-right latitude, upper-right longitude}. setRequestedSearchBounds
 * fills it from a map's visible area if one is given. Otherwise it uses a square around the best
 * last known location, or else the whole globe. getRequestedSearchBounds returns that same array,
 * so holders see later overwrites. A static check tests whether an address falls inside a fixed
 * box around the UK.
 */
package com.welravel.cloudwifi.ui;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.welravel.cloudwifi.location.TidiedLocationManager;
import com.welravel.cloudwifi.util.L;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class SearchContextHelper {

    private final static String TAG = "SearchContextHelper";
    /**
     * Half-width in degrees of the box built around a known location, so that box spans 1 degree
     * in each direction.
     */
    private final static double BOUNDS_RADIUS = 0.5;
    private static SearchContextHelper self;
    private TidiedLocationManager locationManager;

    public static final double UK_SPAN_LATITUDE = 12.0;
    public static final double UK_SPAN_LONGITUDE = 11.0;

    public static final double UK_UPPER_RIGHT_LATITUDE = 61.0;
    public static final double UK_UPPER_RIGHT_LONGITUDE = 2.0;
    /**
     * Uses the same order as searchBounds: lower-left latitude, lower-left longitude, upper-right
     * latitude, upper-right longitude.
     */
    public static final double[] UK_SEARCH_BOUNDS = new double[] { 49.0, -9.0, 61.0, 2.0 };
    public static final double UK_LOWER_LEFT_LATITUDE = 49.0;

    public static final double UK_LOWER_LEFT_LONGITUDE = -9.0;
    /**
     * Midpoint of the UK box: latitude (61 - 49) / 2 + 49 = 55, and longitude (2 - -9) / 2 + -9 =
     * -3.5.
     */
    public static final double UK_CENTER_LATITUDE = (UK_UPPER_RIGHT_LATITUDE - UK_LOWER_LEFT_LATITUDE) / 2
            + UK_LOWER_LEFT_LATITUDE;
    public static final double UK_CENTER_LONGITUDE = (UK_UPPER_RIGHT_LONGITUDE - UK_LOWER_LEFT_LONGITUDE) / 2
            + UK_LOWER_LEFT_LONGITUDE;
    public static final double UK_MAP_LATITUDE = 55.366655;
    public static final double UK_MAP_LONGITUDE = -4.482414;

    static final double DEFAULT_LOWER_LEFT_LATITUDE = -90;
    static final double DEFAULT_LOWER_LEFT_LONGITUDE = -180;
    static final double DEFAULT_UPPER_RIGHT_LATITUDE = 90;
    static final double DEFAULT_UPPER_RIGHT_LONGITUDE = 180;

    private double[] searchBounds = new double[4];

    private Location bestLastKnownLocation;

    /**
     * Package-private constructor that sets the world bounds but creates no location manager.
     */
    SearchContextHelper() {
        this.searchBounds[0] = DEFAULT_LOWER_LEFT_LATITUDE;
        this.searchBounds[1] = DEFAULT_LOWER_LEFT_LONGITUDE;
        this.searchBounds[2] = DEFAULT_UPPER_RIGHT_LATITUDE;
        this.searchBounds[3] = DEFAULT_UPPER_RIGHT_LONGITUDE;
    }

    private SearchContextHelper(Context context) {
        locationManager = new TidiedLocationManager(context);
        this.searchBounds[0] = DEFAULT_LOWER_LEFT_LATITUDE;
        this.searchBounds[1] = DEFAULT_LOWER_LEFT_LONGITUDE;
        this.searchBounds[2] = DEFAULT_UPPER_RIGHT_LATITUDE;
        this.searchBounds[3] = DEFAULT_UPPER_RIGHT_LONGITUDE;
    }

    /**
     * Lazily creates the single instance; the Context of the first call builds the location
     * manager, and later contexts are ignored.
     */
    public static SearchContextHelper getInstance(Context context) {
        if (self == null) {
            self = new SearchContextHelper(context);
        }
        return (self);
    }

    public synchronized void setRequestedSearchBounds(MapView mapView) {

        String logMsg = "setRequestedSearchBounds ";

        if (mapView != null) {

            logMsg += "from MapView ";

            GeoPoint center = mapView.getMapCenter();
            // The centre and spans are integers in microdegrees, so each edge is combined first
            // and then divided by 1E6.
            int centerLat = center.getLatitudeE6();
            int centerLon = center.getLongitudeE6();
            int lonSpan = mapView.getLongitudeSpan();
            int latSpan = mapView.getLatitudeSpan();
            // Example: a centre latitude of 51500000 with a span of 2000000 gives 50.5 to 52.5;
            // edges that reach past the poles or past ±180 longitude are clamped.
            this.searchBounds[0] = Math.max((centerLat - latSpan / 2) / 1E6, -90);
            this.searchBounds[1] = Math.max((centerLon - lonSpan / 2) / 1E6, -180);
            this.searchBounds[2] = Math.min((centerLat + latSpan / 2) / 1E6, 90);
            this.searchBounds[3] = Math.min((centerLon + lonSpan / 2) / 1E6, 180);

        } else {

            bestLastKnownLocation = getLocationManager().getBestLastKnownLocation();
            if (bestLastKnownLocation != null) {

                logMsg += "from location ";

                double locLat = bestLastKnownLocation.getLatitude();
                double locLon = bestLastKnownLocation.getLongitude();
                // Example: a last location of 51.5, -0.1 gives {51.0, -0.6, 52.0, 0.4}.
                this.searchBounds[0] = locLat - BOUNDS_RADIUS;
                this.searchBounds[1] = locLon - BOUNDS_RADIUS;
                this.searchBounds[2] = locLat + BOUNDS_RADIUS;
                this.searchBounds[3] = locLon + BOUNDS_RADIUS;
            } else {

                logMsg += "default ";

                this.searchBounds[0] = DEFAULT_LOWER_LEFT_LATITUDE;
                this.searchBounds[1] = DEFAULT_LOWER_LEFT_LONGITUDE;
                this.searchBounds[2] = DEFAULT_UPPER_RIGHT_LATITUDE;
                this.searchBounds[3] = DEFAULT_UPPER_RIGHT_LONGITUDE;

            }
        }

        logMsg += "{%+3.6f, %+3.6f, %+3.6f, %+3.6f}";
        // The format string is built up per branch so the log names the source of the bounds
        // before the four values.
        logMsg = String.format(logMsg, this.searchBounds[0], this.searchBounds[1], this.searchBounds[2], this.searchBounds[3]);
        L.d(TAG, logMsg);
    }

    public static boolean isUkLocation(Address address) {
        // All four edges are inclusive, so a point at exactly 49.0 latitude counts as UK; a null
        // address never does.
        return (address != null)
                && (address.getLatitude() >= UK_LOWER_LEFT_LATITUDE)
                && (address.getLatitude() <= UK_UPPER_RIGHT_LATITUDE)
                && (address.getLongitude() >= UK_LOWER_LEFT_LONGITUDE)
                && (address.getLongitude() <= UK_UPPER_RIGHT_LONGITUDE);
    }

    public synchronized double[] getRequestedSearchBounds() {
        // Returns the live array, not a snapshot; a later setRequestedSearchBounds changes the
        // values a caller already holds.
        return this.searchBounds;
    }

    TidiedLocationManager getLocationManager() {
        return locationManager;
    }

}
