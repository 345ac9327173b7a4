/*
 * Base of the device request bodies, carrying the party id and sky id that subclasses extend with
 * their own fields.
 */
package com.welravel.cloudwifi.devices;

import com.welravel.cloudwifi.json.JsonMapperMarker;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Every request must have a skyid and a partyid
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseRequest implements JsonMapperMarker {

	private String partyId;

	private String skyId;

	public BaseRequest() {
		super();
	}

	/**
	 * Copies both ids from the device, which must not be null.
	 */
	public BaseRequest(Device device) {
		super();

		skyId = device.getSkyId();
		partyId = device.getPartyId();
	}

	public String getSkyId() {
		return skyId;
	}

	public void setSkyId(String skyId) {
		this.skyId = skyId;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

}
