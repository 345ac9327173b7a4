/*
 * Turns Hotspot models into list rows with an icon, a name, a short address and the distance from
 * a reference point. setLocation must be called before toListItem. Until then the point is 0,0,
 * the default value of the double fields.
 */
package com.welravel.cloudwifi.activities.map.hotspots;

import com.welravel.cloudwifi.app_core.model.Hotspot;
import com.welravel.cloudwifi.location.DistanceCalculator;
import com.welravel.cloudwifi.util.AppUtils;
import com.welravel.cloudwifi.hotspots.HotspotCategoryType;

public final class HotspotItemMapper {

    private double longitude;
    private double latitude;
    private DistanceCalculator calculator;

    public HotspotItemMapper(DistanceCalculator distanceCalculator) {
        this.calculator = distanceCalculator;
    }

    public final HotspotListItem toListItem(Hotspot venue) {
        final int resource = HotspotCategoryType.findByKey(venue.getVenueCategory(), venue.getVenueSubCategory()).getImageResourceId();
        final String name = venue.getName();
        final String address = AppUtils.getShortAddress(venue.getAddress());
        // The raw miles are kept next to the text so the list can be sorted by number, not by
        // string.
        final double distanceInMiles = calculator.distanceInMiles(latitude, longitude, venue.getLatitude(), venue.getLongitude());
        // Formatted in the default locale to two decimals, so 1.2345 gives "1.23 Mi"; some locales
        // use a comma as the decimal mark.
        final String distanceText = String.format("%.2f Mi", distanceInMiles);
        final long venueId = venue.getVenueId();
        return new HotspotListItem(resource, name, address, distanceText, distanceInMiles, venueId);
    }


    public final void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
