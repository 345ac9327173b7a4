/*
 * Rx success action that forwards emitted address lists to the listener.
 */
package com.welravel.cloudwifi.location;

import java.util.List;

/**
 * Passes the result list to the listener unchanged.
 */
final class GeocodeSuccessHandler implements rx.functions.Action1 {
    private GeocodeCallback listener;

    GeocodeSuccessHandler(GeocodeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void call(Object o) {
        // The emitted value is cast to List, so any other type throws ClassCastException here.
        List addresses = (List) o;
        this.listener.onResults(addresses);
    }
}
