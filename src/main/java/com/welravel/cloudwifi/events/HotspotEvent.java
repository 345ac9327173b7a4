/*
 * Carries the chosen hotspot to bus subscribers; the reference is fixed at construction.
 */
package com.welravel.cloudwifi.events;

import com.welravel.cloudwifi.app_core.model.Hotspot;

/**
 * Bus event: a hotspot was chosen.
 */
public class HotspotEvent {

    private final Hotspot hotspot;

    public HotspotEvent(Hotspot hotspot) {
        this.hotspot = hotspot;
    }

    public Hotspot getHotspot() {
        return hotspot;
    }
}
