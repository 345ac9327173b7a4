/*
 * Reports Play services availability through GooglePlayServicesUtil and keeps one shared instance,
 * built when the class loads.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // When services may be updating, the fixed code 18 replaces the reported status; otherwise
        // the status passes through unchanged.
        return GooglePlayServicesUtil.isPlayServicesPossiblyUpdating(context, statusCode) ? 18 : statusCode;
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }
}
