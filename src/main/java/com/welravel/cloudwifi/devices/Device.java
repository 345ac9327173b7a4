/*
 * Device record read from and sent as JSON, where unknown JSON fields are ignored. Because it
 * extends ErrorContainer, the same object can carry the error list and HTTP status of a failed
 * call. STATE_ACTIVE and STATE_SUSPENDED name the state values this class defines.
 */
package com.welravel.cloudwifi.devices;

import com.welravel.cloudwifi.json.JsonMapperMarker;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Class represents a SKYWIFI Cloud Device   
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Device extends ErrorContainer implements JsonMapperMarker {

	public static final String STATE_ACTIVE = "ACTIVE";

	public static final String STATE_SUSPENDED = "SUSPENDED";

	private String macAddress;

	private String state;

	private String lastModified;

	private String partyId;

	private String skyId;

	private String friendlyName;
	
	/**
	 * Defaults to "Empty", so a Device built without a type counts as empty in isEmpty.
	 */
	private String deviceType = DeviceEnum.EMPTY.getName();

	private String dateRegistered;

	/**
	 * Lists the device fields in a fixed order and leaves out the inherited error and status.
	 */
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("Device [ ");
		sb.append(friendlyName).append(", ");
		sb.append(macAddress).append(", ");

		sb.append(state).append(", ");
		sb.append(lastModified).append(", ");
		sb.append(partyId).append(", ");

		sb.append(skyId).append(", ");
		sb.append(dateRegistered).append(", ");
		sb.append(deviceType).append("]");
		return sb.toString();
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getSkyId() {
		return skyId;
	}

	public void setSkyId(String skyId) {
		this.skyId = skyId;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getDateRegistered() {
		return dateRegistered;
	}

	public void setDateRegistered(String dateRegistered) {
		this.dateRegistered = dateRegistered;
	}
	
	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Maps deviceType through DeviceEnum.getDeviceEnumForName, which ignores case and falls back
	 * to OTHERDEVCIE. So only a type equal to "Empty" in any letter case returns true, and a null
	 * or unknown type returns false.
	 */
	public boolean isEmpty() {
		return DeviceEnum.EMPTY.equals(DeviceEnum.getDeviceEnumForName(deviceType));
	}
	
}
