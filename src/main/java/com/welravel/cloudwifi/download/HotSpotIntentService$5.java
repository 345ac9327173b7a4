package com.welravel.cloudwifi.download;

import android.util.Log;

import c.c.b_2;

/**
 * Error callback for fetchSsid; the failure is only logged, and the hotspot download still runs.
 */
final class HotSpotIntentService$5 implements b_2 {
    HotSpotIntentService$5(HotSpotIntentService service) {
    }

    @Override
    public final void call(Object error) {
        Throwable throwable = (Throwable)error;
        // The throwable must be non-null here, or getMessage throws.
        Log.d(HotSpotIntentService.class.getSimpleName(), "error: " + throwable.getMessage());
    }
}
