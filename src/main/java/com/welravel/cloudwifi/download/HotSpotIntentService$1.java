package com.welravel.cloudwifi.download;

import android.location.Location;
import android.util.Log;

import rx.functions.Action1;

/**
 * Location callback that copies the reported fix into the service fields read by the hotspot
 * download.
 */
final class HotSpotIntentService$1 implements Action1 {
    private HotSpotIntentService service;

    HotSpotIntentService$1(HotSpotIntentService service) {
        this.service = service;
    }

    @Override
    public final void call(Object result) {
        Location location = (Location)result;
        // A null location leaves the previous coordinates, which may still be the 0.0 defaults.
        if(location != null) {
            service.latitude = location.getLatitude();
            service.longitude = location.getLongitude();
            Log.d(service.logTag, "location " + location.getLatitude() + ":" + location.getLongitude());
        }

    }
}
