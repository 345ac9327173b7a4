/*
 * Wraps a network name read from the JSON key ssid, and is compared and hashed by that name alone.
 */
package com.welravel.cloudwifi.app_core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SSID {

    @JsonProperty("ssid")
    String name;

    /**
     * Private, yet Jackson can still call it reflectively when deserializing.
     */
    private SSID() {
    }

    public SSID(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SSID ssid = (SSID) o;

        // Case-sensitive: "Cafe" and "cafe" are different SSIDs.
        return name.equals(ssid.name);
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
