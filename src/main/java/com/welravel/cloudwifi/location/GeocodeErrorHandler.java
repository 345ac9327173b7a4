/*
 * Rx error action that ignores the throwable and only calls the listener's onError.
 */
package com.welravel.cloudwifi.location;

final class GeocodeErrorHandler implements rx.functions.Action1 {
    private GeocodeCallback listener;

    GeocodeErrorHandler(GeocodeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void call(Object o) {
        this.listener.onError();
    }
}
