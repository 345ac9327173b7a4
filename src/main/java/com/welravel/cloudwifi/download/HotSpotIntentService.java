package com.welravel.cloudwifi.download;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import rx.Subscription;
import rx.functions.Action1;

import com.welravel.cloudwifi.app_core.CloudComponent;
import com.welravel.cloudwifi.app_core.model.SSID;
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
        locationClient = new ReactiveLocationProvider(this).getUpdatedLocation(request).subscribe(new SaveLocation(this));

        hotspotService.hotspotRepository().getCurrentSsid().subscribe(new SaveSsid(this),
                new LogError("error: "));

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
                .subscribe(new LogSyncTime(startTime), new LogError("download hotspots blew up! "));
    }

    /**
     * Location callback that copies the reported fix into the service fields read by the hotspot
     * download.
     */
    private static final class SaveLocation implements Action1 {
        private HotSpotIntentService service;

        SaveLocation(HotSpotIntentService service) {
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

    /**
     * Success callback for the hotspot download; the result is ignored and only the elapsed time is
     * logged.
     */
    private static final class LogSyncTime implements Action1 {
        private long startTime;

        LogSyncTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public final void call(Object result) {
            // Elapsed time is measured from just before the download call, so it covers only the
            // download and not the 2000 ms location wait.
            Log.d(HotSpotIntentService.class.getSimpleName(), "finished downloading hotspots and took: " + (System.currentTimeMillis() - this.startTime) + "ms");
        }
    }

    /**
     * Success callback for getCurrentSsid; it stores the received SSID name in the application's SSID
     * store.
     */
    private static final class SaveSsid implements Action1 {
        private HotSpotIntentService service;

        SaveSsid(HotSpotIntentService service) {
            this.service = service;
        }

        @Override
        public final void call(Object o) {
            // The result must be an SSID and non-null; anything else throws on the cast or on getName.
            SSID ssidRecord = (SSID)o;
            Log.d(HotSpotIntentService.class.getSimpleName(), "received SSID: " + ssidRecord.getName());
            ((CloudWifiApplication)service.getApplication()).ssidStore().saveSsid(ssidRecord.getName());
        }
    }

    /**
     * Error callback for the hotspot download and for getCurrentSsid; the failure is only logged,
     * after the given prefix. Nothing is retried, and after an SSID error the hotspot download
     * still runs.
     */
    private static final class LogError implements Action1 {
        private final String prefix;

        LogError(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public final void call(Object error) {
            Throwable throwable = (Throwable)error;
            // The throwable must be non-null here, or getMessage throws.
            Log.d(HotSpotIntentService.class.getSimpleName(), prefix + throwable.getMessage());
        }
    }
}
