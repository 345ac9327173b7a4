package com.welravel.cloudwifi.download;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import rx.Subscription;

import com.welravel.cloudwifi.app_core.CloudComponent;
import com.welravel.cloudwifi.CloudWifiApplication;
import com.google.android.gms.location.LocationRequest;

/**
 * Works out a location, fetches the SSID and then downloads nearby hotspots, one intent at a time
 * on the IntentService worker thread.
 */
public class HotSpotIntentService extends IntentService {

    final String logTag = HotSpotIntentService.class.getSimpleName();

    private Subscription locationClient;
    private CloudComponent hotspotService;
    /**
     * Starts at 0.0 and is set only by the location callback, so if no fix arrives the download
     * uses 0,0. Volatile, since the callback runs on the main thread and the download reads them on
     * the worker thread.
     */
    volatile double longitude;
    volatile double latitude;


    public HotSpotIntentService() {
        super("HotspotIntentService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
        // locationClient is assigned only in onHandleIntent, so it is null if the service is
        // destroyed before any intent was handled.
        if (locationClient != null) {
            locationClient.unsubscribe();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(logTag, "onHandleIntent()");

        hotspotService = ((CloudWifiApplication) getApplication()).getAppCoreComponent();

        LocationRequest request = LocationRequest.create()
                .setPriority(100)
                .setNumUpdates(5)
                .setInterval(100L);

        // The previous intent's location updates stop before this intent's client replaces them.
        if (locationClient != null) {
            locationClient.unsubscribe();
        }
        locationClient = new ReactiveLocationProvider(this).getUpdatedLocation(request).subscribe(new HotSpotIntentService$1(this));

        hotspotService.hotspotRepository().getCurrentSsid().subscribe(new HotSpotIntentService$4(this),
                new HotSpotIntentService$5(this));

        // wait for a location fix before downloading
        try {
            Log.d(logTag, "sleeping...");
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // An interrupt only cuts the wait short, and the download still goes ahead with
            // whatever coordinates are set.
            Log.e(logTag, "thread interrupted");
        }

        Log.d(logTag, "downloading hotspots");
        final long startTime = System.currentTimeMillis();
        hotspotService.hotspotRepository().syncHotspots(latitude, longitude)
                .subscribe(new HotSpotIntentService$2(this, startTime), new HotSpotIntentService$3(this));
    }
}
