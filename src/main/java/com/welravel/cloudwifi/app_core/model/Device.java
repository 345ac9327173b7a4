/*
 * Holds one device record read from JSON: registration date, type, display name, MAC address,
 * registrant and state. Identity rests on the MAC address alone, because equals and hashCode both
 * use it. So two records with the same MAC address but different names count as one device in sets
 * and maps. The raw state string is turned into a two-value enum only when it is read.
 */
package com.welravel.cloudwifi.app_core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Device {

    public enum STATE {
        ACTIVE,
        SUSPENDED
    }

    @SuppressWarnings("unused")
    @JsonProperty("dateRegistered")
    private String dateRegistered;

    @JsonProperty("deviceType")
    private String deviceType;

    @JsonProperty("friendlyName")
    private String friendlyName;

    @JsonProperty("macAddress")
    private String macAddress;

    @SuppressWarnings("unused")
    @JsonProperty("registeredBy")
    private String registeredBy;

    /**
     * Kept as the raw JSON string; getState() maps it to STATE.
     */
    @JsonProperty("state")
    private String state;

    @SuppressWarnings("unused")
    public Device() {
    }

    @SuppressWarnings("unused")
    public Device(String deviceType, String macAddress) {
        this.deviceType = deviceType;
        this.macAddress = macAddress;
    }

    @SuppressWarnings("unused")
    public Device(String dateRegistered, String deviceType, String friendlyName, String macAddress, String registeredBy,
            String state) {
        this.dateRegistered = dateRegistered;
        this.deviceType = deviceType;
        this.friendlyName = friendlyName;
        this.macAddress = macAddress;
        this.registeredBy = registeredBy;
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Device device = (Device) o;
        // Only macAddress is compared, so differing names or states do not affect equality.
        return macAddress.equals(device.macAddress);

    }

    public String getDateRegistered() {
        return dateRegistered;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getRegisteredBy() {
        return registeredBy;
    }

    public STATE getState() {
        // Only the exact string SUSPENDED gives SUSPENDED; null, lowercase or any other value
        // falls back to ACTIVE, e.g. "suspended" yields ACTIVE.
        if ("SUSPENDED".equals(state)) {
            return STATE.SUSPENDED;
        } else {
            return STATE.ACTIVE;
        }
    }

    @Override
    public int hashCode() {
        return macAddress.hashCode();
    }
}
