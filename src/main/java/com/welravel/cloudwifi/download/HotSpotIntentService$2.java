package com.welravel.cloudwifi.download;

import android.util.Log;

import rx.functions.Action1;

/**
 * Success callback for the hotspot download; the result is ignored and only the elapsed time is
 * logged.
 */
final class HotSpotIntentService$2 implements Action1 {
    private long startTime;

    HotSpotIntentService$2(HotSpotIntentService service, long startTime) {
        this.startTime = startTime;
    }

    @Override
    public final void call(Object result) {
        // Elapsed time is measured from just before the download call, so it covers only the
        // download and not the 2000 ms location wait.
        Log.d(HotSpotIntentService.class.getSimpleName(), "finished downloading hotspots and took: " + (System.currentTimeMillis() - this.startTime) + "ms");
    }
}
