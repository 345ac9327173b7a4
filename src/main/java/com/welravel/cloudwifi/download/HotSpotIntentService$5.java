package com.welravel.cloudwifi.download;

import android.util.Log;

import rx.functions.Action1;

/**
 * Error callback for getCurrentSsid; the failure is only logged, and the hotspot download still runs.
 */
final class HotSpotIntentService$5 implements Action1 {
    HotSpotIntentService$5(HotSpotIntentService service) {
    }

    @Override
    public final void call(Object error) {
        Throwable throwable = (Throwable)error;
        // The throwable must be non-null here, or getMessage throws.
        Log.d(HotSpotIntentService.class.getSimpleName(), "error: " + throwable.getMessage());
    }
}
