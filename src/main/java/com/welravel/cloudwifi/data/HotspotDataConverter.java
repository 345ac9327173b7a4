package com.welravel.cloudwifi.data;

import com.welravel.cloudwifi.app_core.model.Address;
import com.welravel.cloudwifi.app_core.model.AddressBuilder;
import com.welravel.cloudwifi.app_core.model.Hotspot;
import com.welravel.cloudwifi.app_core.model.HotspotBuilder;
import com.welravel.cloudwifi.data.model.HotspotData;

/**
 * Used as utility to convert between {@link HotspotData} and {@link Hotspot} objects.
 */
public final class HotspotDataConverter {

    /**
     * Returns a {@link Hotspot} business object from an instance of {@link HotspotData}.
     * This is used when data is returned from the database and need to be converted into
     * domain objects that the consuming client can use.
     *
     * @param hotspotData Hotspot object used for database access
     * @return Corresponding Hotspot domain object
     */
    public static Hotspot toHotspot(HotspotData hotspotData) {
        // Build the address
        Address address = new AddressBuilder()
                .setAddressLine1(hotspotData.getAddressLine1())
                .setAddressLine2(hotspotData.getAddressLine2())
                .setAddressLine3(hotspotData.getAddressLine3())
                .setCity(hotspotData.getCity())
                .setCountry(hotspotData.getCountry())
                .setCounty(hotspotData.getCounty())
                .setPostalCode(hotspotData.getPostalCode())
                .createAddress();

        // Build the hotspot
        return new HotspotBuilder()
                .setAddress(address)
                .setLatitude(hotspotData.getLatitude())
                .setLongitude(hotspotData.getLongitude())
                .setName(hotspotData.getName())
                .setOwnerId(hotspotData.getOwnerId())
                .setOwnerName(hotspotData.getOwnerName())
                .setParentVenueId(hotspotData.getParentVenueId())
                .setPhoneNumber(hotspotData.getPhoneNumber())
                .setSsid(hotspotData.getSsid())
                .setVenueCategory(hotspotData.getVenueCategory())
                .setVenueId(hotspotData.getVenueId())
                .setVenueSubCategory(hotspotData.getVenueSubCategory())
                .createHotspot();
    }
}
