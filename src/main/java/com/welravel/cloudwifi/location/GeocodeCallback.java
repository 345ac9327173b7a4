package com.welravel.cloudwifi.location;

import android.location.Address;

import java.util.List;

/**
 * Exactly one of the two methods is called for each geocode request.
 */
public interface GeocodeCallback {

    /**
     * Called when geocoded results are received
     *
     * @param addresses List of addresses received based on geocoding request
     */
    public void onResults(List<Address> addresses);

    /**
     * Called when geocoding fails due to an error
     */
    public void onError();
}
