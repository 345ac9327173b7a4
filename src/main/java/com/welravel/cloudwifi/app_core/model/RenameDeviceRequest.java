/*
 * Request body carrying the new display name, which Jackson writes as friendlyName; the value is
 * fixed once constructed.
 */
package com.welravel.cloudwifi.app_core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RenameDeviceRequest {

    @JsonProperty
    private final String friendlyName;

    public RenameDeviceRequest(String friendlyName) {
        this.friendlyName = friendlyName;
    }
}
