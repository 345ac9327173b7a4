package com.welravel.cloudwifi.app_core.cache;

import com.welravel.cloudwifi.app_core.model.Hotspot;

import java.util.List;

import rx.Observable;

/**
 * Geographic queries and bulk updates over the locally stored hotspots.
 */
public interface HotspotCache {

    /**
     * Results arrive asynchronously; radius is in kilometres and overQueryFactor scales the query
     * beyond that radius.
     */
    Observable<List<Hotspot>> findHotspotsNear(double lat, double lng, double radiusKm, double overQueryFactor);

    Observable<Long> countHotspotsNear(double lat, double lng, double radiusKm, double overQueryFactor);

    Hotspot findHotspotByVenueId(Long venueId);

    void saveHotspots(List<Hotspot> hotspots);

    void removeHotspots(List<Object> objectsToRemove);

    void deleteHotspots(List<Object> objectsToDelete);
}
