/*
 * Chained setters each store one address part and return this; createAddress passes the parts in
 * the order the Address constructor takes them.
 */
package com.welravel.cloudwifi.app_core.model;

/**
 * Collects address parts in any order; unset parts stay null in the built Address.
 */
public class AddressBuilder {

    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    private String city;
    private String county;
    private String country;
    private String postalCode;

    /**
     * Each call builds a new Address from the current values, so the builder can be reused and
     * later setters don't change earlier results.
     */
    public Address createAddress() {
        return new Address(addressLine1, addressLine2, addressLine3, city, county, country, postalCode);
    }

    /**
     * Setting a part again overwrites it, and passing null clears it.
     */
    public AddressBuilder setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
        return this;
    }

    public AddressBuilder setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
        return this;
    }

    public AddressBuilder setAddressLine3(String addressLine3) {
        this.addressLine3 = addressLine3;
        return this;
    }

    public AddressBuilder setCity(String city) {
        this.city = city;
        return this;
    }

    public AddressBuilder setCounty(String county) {
        this.county = county;
        return this;
    }

    public AddressBuilder setCountry(String country) {
        this.country = country;
        return this;
    }

    public AddressBuilder setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }
}
