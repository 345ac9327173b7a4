package com.welravel.cloudwifi.download;

import android.util.Log;

import rx.functions.Action1;

import com.welravel.cloudwifi.app_core.model.SSID;
import com.welravel.cloudwifi.CloudWifiApplication;

/**
 * Success callback for getCurrentSsid; it stores the received SSID name in the application's SSID
 * store.
 */
final class HotSpotIntentService$4 implements Action1 {
    private HotSpotIntentService service;

    HotSpotIntentService$4(HotSpotIntentService service) {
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
