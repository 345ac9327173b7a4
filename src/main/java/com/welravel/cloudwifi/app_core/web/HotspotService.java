package com.welravel.cloudwifi.app_core.web;

import c.a_2;

import com.welravel.cloudwifi.app_core.model.Hotspot;
import com.welravel.cloudwifi.app_core.model.SSID;

import java.util.List;

public interface HotspotService {

    a_2<SSID> getSsids();

    /**
     * Callers pass a single point; the implementation searches a fixed radius around it.
     */
    a_2<List<Hotspot>> getHotspotsNearMe(double swLat, double swLon);

    a_2<Object> getHotspotChanges(String currentStatus);
}
