/*
 * Gives the straight-line distance between two coordinates in miles.
 */
package com.welravel.cloudwifi.location;

import android.location.Location;

public class DistanceCalculator {

    public double distanceInMiles(double start_latitude, double start_longitude, double end_latitude, double end_longitude) {
        float[] results = new float[1];
        // results[0] receives metres; for example, 1609.344 m times the factor gives about 1.0
        // mile.
        Location.distanceBetween(start_latitude, start_longitude, end_latitude, end_longitude, results);
        // Convert metres to miles
        double miles = results[0] * 0.000621371204033494d;
        return miles;
    }
}
