package com.welravel.cloudwifi.app_core.cache;

import com.welravel.cloudwifi.app_core.model.Hotspot;

import java.util.List;

import rx.Observable;

/**
 * Geographic queries and bulk updates over the locally stored hotspots.
 */
public interface HotspotCache {

    /**
     * Results arrive asynchronously; the area is bounded by the east and west longitudes and the
     * south and north latitudes.
     */
    Observable<List<Hotspot>> findHotspotsNear(double east, double west, double south, double north);

    Observable<Long> countHotspotsNear(double east, double west, double south, double north);

    Hotspot findHotspotByVenueId(Long venueId);

    void saveHotspots(List<Hotspot> hotspots);

    void removeHotspots(List<Object> objectsToRemove);

    void deleteHotspots(List<Object> objectsToDelete);
}
