/*
 * Request body for adding a device. It inherits partyId and skyId from BaseRequest and
 * friendlyName from FriendlyNameUpdateRequest, and adds an encrypted party id and a user agent.
 */
package com.welravel.cloudwifi.devices;

import com.welravel.cloudwifi.json.JsonMapperMarker;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The AddDeviceRequest will contain most but not all of the Device's properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddDeviceRequest extends FriendlyNameUpdateRequest implements JsonMapperMarker {

    private String encryptedPartyId;

    private String userAgent;

    /**
     * Jackson uses this no-argument constructor when it builds the object from JSON.
     */
    public AddDeviceRequest() {
        super();
    }

    /**
     * Copies the ids and the current friendly name from the device. userAgent stays null until
     * setUserAgent is called.
     */
    public AddDeviceRequest(final Device device, final String encryptedPartyId) {
        super(device);
        this.encryptedPartyId = encryptedPartyId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    public String getEncryptedPartyId() {
        return encryptedPartyId;
    }

    public void setEncryptedPartyId(final String encryptedPartyId) {
        this.encryptedPartyId = encryptedPartyId;
    }
}
