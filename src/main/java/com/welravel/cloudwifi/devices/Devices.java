/*
 * Jackson 1 (org.codehaus) reads an account's devices and its device limit into this object,
 * ignoring unknown keys; the error fields come from ErrorContainer.
 */
package com.welravel.cloudwifi.devices;

import com.welravel.cloudwifi.json.JsonMapperMarker;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The devices registered to an account and how many it may have.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Devices extends ErrorContainer implements JsonMapperMarker {

	/**
	 * The list starts empty, so a reply without devices still gives a non-null list.
	 */
	private List<Device> devices = new ArrayList<Device>();

	/**
	 * Stays 0 when the reply omits it.
	 */
	private int maxDevices;

	public List<Device> getDevices() {
		return devices;
	}

	public void setDevices(List<Device> devices) {
		this.devices = devices;
	}

	public int getMaxDevices() {
		return maxDevices;
	}

	public void setMaxDevices(int maxDevices) {
		this.maxDevices = maxDevices;
	}
}
