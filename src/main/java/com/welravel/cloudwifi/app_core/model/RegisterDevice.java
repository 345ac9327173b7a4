/*
 * Request body for registering a device: friendlyName and userAgent go to JSON, while macAddress
 * stays only in memory.
 */
package com.welravel.cloudwifi.app_core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterDevice {

    @JsonProperty("friendlyName")
    private String friendlyName;

    /**
     * Excluded from JSON in both directions, so only the constructor sets it and getMacAddress()
     * reads it.
     */
    @JsonIgnore
    private String macAddress;

    @JsonProperty("userAgent")
    private String userAgent;

    @SuppressWarnings("unused")
    public RegisterDevice() {
    }

    @SuppressWarnings("unused")
    public RegisterDevice(String friendlyName, String macAddress, String userAgent) {
        this.friendlyName = friendlyName;
        this.macAddress = macAddress;
        this.userAgent = userAgent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RegisterDevice device = (RegisterDevice) o;
        // All three fields must match, so, unlike Device, the same MAC address with another name
        // counts as a different request.
        return friendlyName.equals(device.friendlyName) && macAddress.equals(device.macAddress)
                && userAgent.equals(device.userAgent);
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public int hashCode() {
        int result;
        int prime = 31;
        // Computes (friendlyName*31 + userAgent)*31 + macAddress. The order differs from equals,
        // but the same three fields are used, so equal objects hash equally.
        result = friendlyName.hashCode();
        result = prime * result + userAgent.hashCode();
        result = prime * result + macAddress.hashCode();
        return result;
    }
}
