/*
 * Pairs a JSON list of Device records with a maxDevices limit, skipping unknown properties.
 */
package com.welravel.cloudwifi.app_core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Devices {

    /**
     * Starts empty, so the list is non-null when the JSON has no devices key.
     */
    @JsonProperty("devices")
    private List<Device> devices = new ArrayList<>();

    /**
     * Boxed Integer, so an absent limit stays null rather than 0.
     */
    @JsonProperty("maxDevices")
    private Integer maxDevices;

    public Devices() {
    }

    public Devices(List<Device> devices, Integer maxDevices) {
        this.devices = devices;
        this.maxDevices = maxDevices;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public Integer getMaxDevices() {
        return maxDevices;
    }
}
