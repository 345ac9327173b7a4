package com.welravel.cloudwifi.activities.map.hotspots;

/**
 * Callbacks the list presenter uses to open one venue's details and to refresh the list.
 */
public interface HotspotListView {
    void showHotspotDetails(long venueId);

    void onHotspotsChanged();
}
