/*
 * Collects hotspot fields through chained setters, then passes them all to the full Hotspot
 * constructor in one step. Each setter stores one value and returns the same builder, so calls may
 * come in any order or repeat, and the last value wins. Fields never set stay null. createHotspot
 * reads the current values without clearing them, so one builder can produce several hotspots that
 * share the fields already set.
 */
package com.welravel.cloudwifi.app_core.model;

public class HotspotBuilder {

    /**
     * Every field is a boxed type or reference, so unset ones reach Hotspot as null.
     */
    private Address address;
    private Double latitude;
    private Double longitude;
    private String name;
    private Long ownerId;
    private String ownerName;
    private String parentVenueId;
    private String phoneNumber;
    private String ssid;
    private String venueCategory;
    private Long venueId;
    private String venueSubCategory;

    /**
     * The argument order must match the Hotspot constructor exactly. Several neighbours share a
     * type, so swapping latitude and longitude, or ownerName and parentVenueId, would still
     * compile.
     */
    public Hotspot createHotspot() {
        return new Hotspot(address, latitude, longitude, name, ownerId, ownerName, parentVenueId, phoneNumber, ssid, venueCategory, venueId, venueSubCategory);
    }

    @SuppressWarnings("unused")
    public HotspotBuilder setAddress(Address address) {
        this.address = address;
        return this;
    }

    @SuppressWarnings("unused")
    public HotspotBuilder setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    @SuppressWarnings("unused")
    public HotspotBuilder setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    @SuppressWarnings("unused")
    public HotspotBuilder setName(String name) {
        this.name = name;
        return this;
    }

    @SuppressWarnings("unused")
    public HotspotBuilder setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
        return this;
    }

    @SuppressWarnings("unused")
    public HotspotBuilder setOwnerName(String ownerName) {
        this.ownerName = ownerName;
        return this;
    }

    @SuppressWarnings("unused")
    public HotspotBuilder setParentVenueId(String parentVenueId) {
        this.parentVenueId = parentVenueId;
        return this;
    }

    @SuppressWarnings("unused")
    public HotspotBuilder setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    @SuppressWarnings("unused")
    public HotspotBuilder setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    @SuppressWarnings("unused")
    public HotspotBuilder setVenueCategory(String venueCategory) {
        this.venueCategory = venueCategory;
        return this;
    }

    /**
     * This value alone decides equality and hashing of the built Hotspot.
     */
    @SuppressWarnings("unused")
    public HotspotBuilder setVenueId(Long venueId) {
        this.venueId = venueId;
        return this;
    }

    @SuppressWarnings("unused")
    public HotspotBuilder setVenueSubCategory(String venueSubCategory) {
        this.venueSubCategory = venueSubCategory;
        return this;
    }
}
