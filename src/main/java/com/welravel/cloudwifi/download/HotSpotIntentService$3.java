package com.welravel.cloudwifi.download;

import android.util.Log;

import rx.functions.Action1;

/**
 * Error callback for the hotspot download; the failure is logged and nothing is retried.
 */
final class HotSpotIntentService$3 implements Action1 {
    HotSpotIntentService$3(HotSpotIntentService service) {
    }

    @Override
    public final void call(Object error) {
        Throwable throwable = (Throwable)error;
        // The throwable must be non-null here, or getMessage throws.
        Log.d(HotSpotIntentService.class.getSimpleName(), "download hotspots blew up! " + throwable.getMessage());
    }
}
