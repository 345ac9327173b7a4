/*
 * Request body for renaming a device, made of the ids from BaseRequest plus the friendly name.
 */
package com.welravel.cloudwifi.devices;

import com.welravel.cloudwifi.json.JsonMapperMarker;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * All FriendlyName Updates will need to provide the Id's
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendlyNameUpdateRequest extends BaseRequest implements JsonMapperMarker {

	private String friendlyName;

	public FriendlyNameUpdateRequest() {
		super();
	}

	/**
	 * Keeps the device's current name, and AddDeviceRequest builds on this constructor.
	 */
	public FriendlyNameUpdateRequest(Device device) {
		super(device);

		this.friendlyName = device.getFriendlyName();
	}
	
	/**
	 * Takes the ids from the device but sends newFriendlyName instead of the device's own name.
	 */
	public FriendlyNameUpdateRequest(Device device, String newFriendlyName) {
		super(device);

		this.friendlyName = newFriendlyName;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

}
