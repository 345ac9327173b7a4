/*
 * Holds a postal address that Jackson maps to and from JSON, and builds two display strings from
 * its parts on demand. The short form joins the three address lines and the postal code with
 * commas. The full form adds city and county and puts each part on its own line. Each form is
 * built once and then kept in its field, so later calls return the stored string. Country appears
 * in neither form.
 */
package com.welravel.cloudwifi.hotspots;

import com.welravel.cloudwifi.json.JsonMapperMarker;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostalAddress implements JsonMapperMarker {

    /**
     * Both display strings act as caches: null means not yet built, and a value set directly or
     * read from JSON is returned as it is.
     */
    private String shortAddress;
    private String fullAddress;

    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    private String city;
    private String county;
    private String country;
    private String postalCode;

    /**
     * Null parts are skipped. Example: line1 "1 High St", line2 null, line3 null and postal code
     * "AB1 2CD" give "1 High St, AB1 2CD".
     */
    public String getShortAddress() {
        if (shortAddress != null) { return shortAddress; }

        StringBuilder shortAddressBuilder = new StringBuilder();
        if (addressLine1 != null) { shortAddressBuilder.append(addressLine1).append(", "); }
        if (addressLine2 != null) { shortAddressBuilder.append(addressLine2).append(", "); }
        if (addressLine3 != null) { shortAddressBuilder.append(addressLine3).append(", "); }
        // Without a postal code, each appended line leaves a trailing ", ", so the last two
        // characters are deleted: "1 High St, " becomes "1 High St". The length check keeps an
        // empty builder from getting a negative delete index.
        if (postalCode != null) { shortAddressBuilder.append(postalCode); }
        else if (shortAddressBuilder.length() > 0) {
            shortAddressBuilder.delete(shortAddressBuilder.length()-2, shortAddressBuilder.length()); // delete ", " from the end
        }

        // An empty result is stored as "", which is not null, so it is not rebuilt. The setters
        // for the parts never clear this cache.
        shortAddress = shortAddressBuilder.toString();
        return shortAddress;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    public String getFullAddress() {
        if (fullAddress != null) { return fullAddress; }

        StringBuilder fullAddressBuilder = new StringBuilder();
        if (addressLine1 != null) { fullAddressBuilder.append(addressLine1).append("\n"); }
        if (addressLine2 != null) { fullAddressBuilder.append(addressLine2).append("\n"); }
        if (addressLine3 != null) { fullAddressBuilder.append(addressLine3).append("\n"); }
        if (city != null) { fullAddressBuilder.append(city).append("\n"); }
        if (county != null) { fullAddressBuilder.append(county).append("\n"); }
        // Same trimming as the short form, but of one character, since the separator is a single
        // newline.
        if (postalCode != null) { fullAddressBuilder.append(postalCode); }
        else if (fullAddressBuilder.length() > 0) {
            fullAddressBuilder.delete(fullAddressBuilder.length()-1, fullAddressBuilder.length()); // delete trailing \n
        }

        fullAddress = fullAddressBuilder.toString();
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    /**
     * The with methods set the field through the setter and return this, so calls can be chained.
     */
    public PostalAddress withAddressLine1(String value) {
        setAddressLine1(value);
        return this;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public PostalAddress withAddressLine2(String value) {
        setAddressLine2(value);
        return this;
    }

    public String getAddressLine3() {
        return addressLine3;
    }

    public void setAddressLine3(String addressLine3) {
        this.addressLine3 = addressLine3;
    }

    public PostalAddress withAddressLine3(String value) {
        setAddressLine3(value);
        return this;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public PostalAddress withCity(String value) {
        setCity(value);
        return this;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public PostalAddress withCounty(String value) {
        setCounty(value);
        return this;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public PostalAddress withCountry(String value) {
        setCountry(value);
        return this;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public PostalAddress withPostalCode(String value) {
        setPostalCode(value);
        return this;
    }
}
