package com.welravel.cloudwifi.activities.map.hotspots;

import com.welravel.cloudwifi.app_core.model.Hotspot;
import com.welravel.cloudwifi.location.DistanceCalculator;
import com.google.b.a.a_2;

/**
 * Turns Hotspot models into list items, with distance measured from the last location given to
 * setLocation.
 */
public final class HotspotItemMapper {

    private double longitude;
    private double latitude;
    private DistanceCalculator calculator;

    public HotspotItemMapper(DistanceCalculator distanceCalculator) {
        this.calculator = distanceCalculator;
    }

    public final HotspotListItem toListItem(Hotspot venue) {
        final int resource = a_2.b(venue.getVenueCategory() + " - " + venue.getVenueSubCategory());
        final String name = venue.getName();
        final String address = a_2.a(venue.getAddress());
        // If setLocation has not been called, distance is measured from 0,0.
        final double distanceInMiles = calculator.distanceInMiles(latitude, longitude, venue.getLatitude(), venue.getLongitude());
        // Uses two decimal places in the default locale, for example 1.234 miles becomes "1.23
        // Mi".
        final String distanceText = String.format("%.2f Mi", distanceInMiles);
        final long venueId = venue.getVenueId();
        return new HotspotListItem(resource, name, address, distanceText, distanceInMiles, venueId);
    }


    public final void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
