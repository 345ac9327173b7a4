/*
 * Describes one venue read from JSON, with address, coordinates, name, owner, phone number, SSID
 * and categories. Identity is the venueId alone, because equals and hashCode use only it. So a
 * hotspot built from a bare id compares equal to the full record with that id. Instances are
 * filled by Jackson through the no-argument constructor, by HotspotBuilder through the full
 * constructor, or from an id alone.
 */
package com.welravel.cloudwifi.app_core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Hotspot {

    @JsonProperty("address")
    private Address address;

    /**
     * Boxed Double, so a missing coordinate stays null instead of 0.0, which would be a real point
     * on the map.
     */
    @JsonProperty("latitude")
    private Double latitude;

    @JsonProperty("longitude")
    private Double longitude;

    @JsonProperty("name")
    private String name;

    @SuppressWarnings("unused")
    @JsonProperty("ownerId")
    private Long ownerId;

    @SuppressWarnings("unused")
    @JsonProperty("ownerName")
    private String ownerName;

    /**
     * Held as a String while venueId is a Long; this class never compares the two.
     */
    @JsonProperty("parentVenueId")
    private String parentVenueId;

    @SuppressWarnings("unused")
    @JsonProperty("phoneNumber")
    private String phoneNumber;

    @JsonProperty("ssid")
    private String ssid;

    @SuppressWarnings("unused")
    @JsonProperty("venueCategory")
    private String venueCategory;

    @JsonProperty("venueId")
    private Long venueId;

    @SuppressWarnings("unused")
    @JsonProperty("venueSubCategory")
    private String venueSubCategory;

    /**
     * Lets Jackson create the object before it sets the annotated fields.
     */
    @SuppressWarnings("unused")
    public Hotspot() {
    }

    @SuppressWarnings("unused")
    public Hotspot(Address address, Double latitude, Double longitude, String name, Long ownerId, String ownerName, String parentVenueId, String phoneNumber, String ssid, String venueCategory, Long venueId, String venueSubCategory) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.parentVenueId = parentVenueId;
        this.phoneNumber = phoneNumber;
        this.ssid = ssid;
        this.venueCategory = venueCategory;
        this.venueId = venueId;
        this.venueSubCategory = venueSubCategory;
    }

    /**
     * Leaves every other field null, which is enough for equality and hashing since both read
     * venueId only.
     */
    public Hotspot(Long venueId) {
        this.venueId = venueId;
    }

    @Override
    @SuppressWarnings("all")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Hotspot hotspot = (Hotspot) o;

        // Compares venueId only, e.g. new Hotspot(5L) equals a full record whose venueId is 5.
        return venueId.equals(hotspot.venueId);
    }

    public Address getAddress() {
        return address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getParentVenueId() {
        return parentVenueId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSsid() {
        return ssid;
    }

    public String getVenueCategory() {
        return venueCategory;
    }

    public Long getVenueId() {
        return venueId;
    }

    public String getVenueSubCategory() {
        return venueSubCategory;
    }

    @Override
    public int hashCode() {
        return venueId.hashCode();
    }
}
