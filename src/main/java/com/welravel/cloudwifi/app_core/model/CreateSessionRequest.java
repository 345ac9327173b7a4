/*
 * Request body holding one IP address, which Jackson writes under the field name ipAddress;
 * unknown properties are skipped if it is read.
 */
package com.welravel.cloudwifi.app_core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateSessionRequest {

    @JsonProperty
    private final String ipAddress;

    public CreateSessionRequest(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
