package com.welravel.cloudwifi.location;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Simple wrapper around an implementation of geocoder.
 */
public class Geocoder {

    private pl.charmas.android.reactivelocation.ReactiveLocationProvider geocoder;

    public Geocoder(Context context) {
        geocoder = new pl.charmas.android.reactivelocation.ReactiveLocationProvider(context);
    }

    /**
     * Geocode a string. Limits search to locations in the UK.
     * Takes an {@link GeocodeCallback} as an argument which will be called when the result is available.
     *
     * @param location String to geocode
     * @param listener Instance of listener
     */
    public void geocode(String location, final GeocodeCallback listener) {
        // UK bounds are roughly defined as (49.0, -9.0) to (61.0, 2.0)
        LatLngBounds ukBounds = new LatLngBounds(new LatLng(49.0, -9.0), new LatLng(61.0, 2.0));
        // The result list is limited to 50 and the search to the UK box; both handlers report to
        // the same listener.
        geocoder.getGeocodeObservable(location, 50, ukBounds)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                    new GeocodeSuccessHandler(listener),
                    new GeocodeErrorHandler(listener));
    }
}
