/*
 * Jackson fills seven string fields of a hotspot's address from JSON; unknown keys are ignored,
 * and absent keys leave their field null.
 */
package com.welravel.cloudwifi.app_core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A hotspot's postal address; any part may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address {

    /**
     * Each JSON key equals its field name, and the annotation lets Jackson set the private field
     * without a setter.
     */
    @JsonProperty("addressLine1")
    private String addressLine1;

    @JsonProperty("addressLine2")
    private String addressLine2;

    @JsonProperty("addressLine3")
    private String addressLine3;

    @JsonProperty("city")
    private String city;

    @JsonProperty("county")
    private String county;

    @JsonProperty("country")
    private String country;

    @JsonProperty("postalCode")
    private String postalCode;

    /**
     * Jackson needs this no-argument constructor to create the object before filling its fields.
     */
    public Address() {
    }

    /**
     * Used by AddressBuilder; all seven arguments are strings, so a swapped order still compiles.
     */
    public Address(String addressLine1, String addressLine2, String addressLine3, String city, String county, String country, String postalCode) {
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.addressLine3 = addressLine3;
        this.city = city;
        this.county = county;
        this.country = country;
        this.postalCode = postalCode;
    }

    /**
     * There are no setters, so an address is fixed once it has been read or built.
     */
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

    public String getCounty() {
        return county;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
