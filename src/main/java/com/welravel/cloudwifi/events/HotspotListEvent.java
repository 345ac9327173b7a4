package com.welravel.cloudwifi.events;

import com.google.android.gms.maps.model.LatLng;
import com.welravel.cloudwifi.app_core.model.Hotspot;

import java.util.List;

/**
 * Bus event: the hotspots now in view, and the map centre they are ordered from.
 */
public class HotspotListEvent {

    private final List<Hotspot> hotspots;

    private final LatLng location;

    /**
     * The list is stored without a copy. Later changes by the sender are seen by every subscriber.
     */
    public HotspotListEvent(List<Hotspot> hotspots, LatLng location) {
        this.hotspots = hotspots;
        this.location = location;
    }

    public List<Hotspot> getHotspots() {
        return hotspots;
    }

    public LatLng getLocation() {
        return location;
    }
}
