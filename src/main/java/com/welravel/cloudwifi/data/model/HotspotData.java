/*
 * Maps a Hotspot and its nested address onto one ORMLite row of the hotspots2 table, with each
 * address part stored as its own column beside the venue fields. A row is built by the copying
 * constructor before it is written, or by ORMLite through the no-argument constructor when rows
 * are read back. The getters then expose the stored values; there are no setters, so other code
 * can only read a loaded object.
 */
package com.welravel.cloudwifi.data.model;

import com.welravel.cloudwifi.app_core.model.Hotspot;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "hotspots2")
public class HotspotData {

    /**
     * venueId is the primary key, so two hotspots with the same venue id map to the same row.
     */
    @DatabaseField(id=true)
    private Long venueId;

    @DatabaseField
    private Long ownerId;

    @DatabaseField
    private Double latitude;

    @DatabaseField
    private Double longitude;

    @DatabaseField
    private String name;

    @DatabaseField
    private String ownerName;

    @DatabaseField
    private String venueCategory;

    @DatabaseField
    private String venueSubCategory;

    @DatabaseField
    private String phoneNumber;

    @DatabaseField
    private String ssid;

    @DatabaseField
    private String parentVenueId;

    @DatabaseField
    private String addressLine1;

    @DatabaseField
    private String addressLine2;

    @DatabaseField
    private String addressLine3;

    @DatabaseField
    private String city;

    @DatabaseField
    private String county;

    @DatabaseField
    private String postalCode;

    @DatabaseField
    private String country;


    /**
     * ORMLite needs this no-argument constructor to create objects for the rows it reads, and then
     * fills the fields by reflection.
     */
    public HotspotData(){}

    /**
     * Copies each value as it is, with no checks. Both hotspot and hotspot.getAddress() must be
     * non-null, or a NullPointerException is thrown, and any value that is null in the Hotspot
     * stays null in the row.
     */
    public HotspotData(Hotspot hotspot){
        venueId = hotspot.getVenueId();
        ownerId = hotspot.getOwnerId();
        latitude = hotspot.getLatitude();
        longitude = hotspot.getLongitude();
        name = hotspot.getName();
        ownerName = hotspot.getOwnerName();
        venueCategory = hotspot.getVenueCategory();
        venueSubCategory = hotspot.getVenueSubCategory();
        phoneNumber = hotspot.getPhoneNumber();
        ssid = hotspot.getSsid();
        parentVenueId = hotspot.getParentVenueId();
        // The seven address columns come from the nested address object, which is fetched again
        // for each column.
        addressLine1 = hotspot.getAddress().getAddressLine1();
        addressLine2 = hotspot.getAddress().getAddressLine2();
        addressLine3 = hotspot.getAddress().getAddressLine3();
        city = hotspot.getAddress().getCity();
        county = hotspot.getAddress().getCounty();
        postalCode = hotspot.getAddress().getPostalCode();
        country = hotspot.getAddress().getCountry();
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getAddressLine3() {
        return addressLine3;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCounty(){
        return county;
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

    public String getPostalCode() {
        return postalCode;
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
}
