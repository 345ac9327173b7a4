/*
 * Declares hotspot lookups returned as Observables: known SSIDs, hotspots around a coordinate, and
 * changes since a timestamp, whose items are typed only as Object.
 */
package com.welravel.cloudwifi.app_core.web;

import rx.Observable;

import com.welravel.cloudwifi.app_core.model.Hotspot;
import com.welravel.cloudwifi.app_core.model.SSID;

import java.util.List;

public interface HotspotService {

    Observable<SSID> getSsids();

    Observable<List<Hotspot>> getHotspotsNearMe(double latitude, double longitude);

    Observable<Object> getHotspotChanges(String timestamp);
}
