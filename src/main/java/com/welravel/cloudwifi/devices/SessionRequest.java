/*
 * Request body pairing a party id with an IP address. Unlike the device requests it does not
 * extend BaseRequest, so it carries no sky id.
 */
package com.welravel.cloudwifi.devices;

import com.welravel.cloudwifi.json.JsonMapperMarker;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Object used to send partyid and IP Address
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionRequest implements JsonMapperMarker {

	private String partyId;

	private String ipAddress;

	/**
	 * Jackson uses this no-argument constructor when it builds the object from JSON.
	 */
	public SessionRequest() {
		super();
	}

	public SessionRequest(String partyId, String ipAddress) {
		super();
		this.partyId = partyId;
		this.ipAddress = ipAddress;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
