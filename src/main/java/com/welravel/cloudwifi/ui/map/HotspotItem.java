/*
 * Marker for one hotspot: its geo point, name and short address become the overlay item's point,
 * title and snippet. The full search result is kept for the listener, and its venue id is what
 * highlightHotspot matches on.
 */
package com.welravel.cloudwifi.ui.map;

import com.welravel.cloudwifi.hotspots.HotspotSearchResult;
import com.google.android.maps.OverlayItem;

public class HotspotItem extends OverlayItem {
    private final HotspotSearchResult hotspot;

    public HotspotItem(HotspotSearchResult hotspot) {
        super(hotspot.getGeoPoint(), hotspot.getName(), hotspot.getShortAddress());
        this.hotspot = hotspot;
    }

    public HotspotSearchResult getHotspot() {
        return hotspot;
    }
    
    public long getVenueId() {
    	return hotspot.getVenueId();
    }
    
    
    
}
