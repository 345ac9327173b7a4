package com.welravel.cloudwifi.app_core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error body of the device API: {"error": text}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PenfoldErrorResponse {

    /**
     * Null when the body has no "error" field.
     */
    @JsonProperty("error")
    String error;

    public String getError() {
        return error;
    }
}
